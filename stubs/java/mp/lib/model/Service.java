// Stand-in for the payment SDK's mp.lib.model.Service: a billing service with its id, name, type,
// timeout and input options.
package mp.lib.model;

import java.util.ArrayList;
import java.util.List;

public final class Service {
    public static final class Option {
        private String value;

        public void setValue(String value) {
            this.value = value;
        }
    }

    private final String serviceId;
    private final String name;
    private final List<Option> options = new ArrayList<Option>();
    private int type;
    private boolean requireConfirmation;

    public Service(String serviceId, String name) {
        this.serviceId = serviceId;
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getServiceId() {
        return serviceId;
    }

    public int getTimeoutSeconds() {
        return 60;
    }

    public int getOptInMode() {
        return 0;
    }

    public void setRequireConfirmation(boolean requireConfirmation) {
        this.requireConfirmation = requireConfirmation;
    }

    public Option getOption(int index) {
        while (options.size() <= index) {
            options.add(new Option());
        }
        return options.get(index);
    }
}
