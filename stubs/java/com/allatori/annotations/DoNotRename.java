// Stand-in for the Allatori obfuscator's marker annotation (com.allatori.annotations.DoNotRename);
// it carries no behaviour.
package com.allatori.annotations;

public @interface DoNotRename {
}
