package mp.lib;

/*
US States and territories ISO 3166-2 code	Country subdivision name
US-AK	Alaska
US-AL	Alabama
US-AR	Arkansas
US-AS	American Samoa
US-AZ	Arizona
US-CA	California
US-CO	Colorado
US-CT	Connecticut
US-DC	District of Columbia
US-DE	Delaware
US-FL	Florida
US-FM	Federated States of Micronesia
US-GA	Georgia
US-GU	Guam GU
US-HI	Hawaii
US-ID	Idaho
US-IL	Illinois
US-IN	Indiana
US-IA	Iowa
US-KS	Kansas
US-KY	Kentucky
US-LA	Louisiana
US-MA	Massachusetts
US-MD	Maryland
US-ME	Maine
US-MH	Marshall Islands
US-MI	Michigan
US-MN	Minnesota
US-MO	Missouri
US-MP	Northern Mariana Islands
US-MS	Mississippi
US-MT	Montana
US-NC	North Carolina
US-ND	North Dakota
US-NE	Nebraska
US-NH	New Hampshire
US-NJ	New Jersey
US-NM	New Mexico
US-NV	Nevada
US-NY	New York
US-OH	Ohio
US-OK	Oklahoma
US-OR	Oregon
US-PA	Pennsylvania
US-PR	Puerto Rico
US-PW	Palau
US-RI	Rhode Island
US-SC	South Carolina
US-SD	South Dakota
US-TN	Tennessee
US-TX	Texas
US-UT	Utah
US-VA	Virginia
US-VI	Virgin Islands
US-VT	Vermont
US-WA	Washington
US-WI	Wisconsin
US-WV	West Virginia
US-WY	Wyoming
 */
public final class UsState {
	/**
	 * Each name is the upper-case name from the table above, with spaces rather than underscores.
	 * Each code is the two letters without the "US-" prefix, so the ISO 3166-2 code is "US-" +
	 * code, as in "US-CA". The constants are private, so callers reach them only through allStates
	 * or values().
	 */
	private static final UsState	ALABAMA						= new UsState("ALABAMA", "AL");
	private static final UsState	ALASKA						= new UsState("ALASKA", "AK");
	private static final UsState	AMERICAN_SAMOA				= new UsState("AMERICAN SAMOA", "AS");
	private static final UsState	ARIZONA						= new UsState("ARIZONA", "AZ");
	private static final UsState	ARKANSAS					= new UsState("ARKANSAS", "AR");
	private static final UsState	CALIFORNIA					= new UsState("CALIFORNIA", "CA");
	private static final UsState	COLORADO					= new UsState("COLORADO", "CO");
	private static final UsState	CONNECTICUT					= new UsState("CONNECTICUT", "CT");
	private static final UsState	DELAWARE					= new UsState("DELAWARE", "DE");
	private static final UsState	DISTRICT_OF_COLUMBIA		= new UsState("DISTRICT OF COLUMBIA", "DC");
	private static final UsState	FEDERATED_STATES_OF_MICRONESIA	= new UsState("FEDERATED STATES OF MICRONESIA", "FM");
	private static final UsState	FLORIDA						= new UsState("FLORIDA", "FL");
	private static final UsState	GEORGIA						= new UsState("GEORGIA", "GA");
	/**
	 * The name keeps the "GU" suffix exactly as the table above has it.
	 */
	private static final UsState	GUAM						= new UsState("GUAM GU", "GU");
	private static final UsState	HAWAII						= new UsState("HAWAII", "HI");
	private static final UsState	IDAHO						= new UsState("IDAHO", "ID");
	private static final UsState	ILLINOIS					= new UsState("ILLINOIS", "IL");
	private static final UsState	INDIANA						= new UsState("INDIANA", "IN");
	private static final UsState	IOWA						= new UsState("IOWA", "IA");
	private static final UsState	KANSAS						= new UsState("KANSAS", "KS");
	private static final UsState	KENTUCKY					= new UsState("KENTUCKY", "KY");
	private static final UsState	LOUISIANA					= new UsState("LOUISIANA", "LA");
	private static final UsState	MAINE						= new UsState("MAINE", "ME");
	private static final UsState	MARSHALL_ISLANDS			= new UsState("MARSHALL ISLANDS", "MH");
	private static final UsState	MARYLAND					= new UsState("MARYLAND", "MD");
	private static final UsState	MASSACHUSETTS				= new UsState("MASSACHUSETTS", "MA");
	private static final UsState	MICHIGAN					= new UsState("MICHIGAN", "MI");
	private static final UsState	MINNESOTA					= new UsState("MINNESOTA", "MN");
	private static final UsState	MISSISSIPPI					= new UsState("MISSISSIPPI", "MS");
	private static final UsState	MISSOURI					= new UsState("MISSOURI", "MO");
	private static final UsState	MONTANA						= new UsState("MONTANA", "MT");
	private static final UsState	NEBRASKA					= new UsState("NEBRASKA", "NE");
	private static final UsState	NEVADA						= new UsState("NEVADA", "NV");
	private static final UsState	NEW_HAMPSHIRE				= new UsState("NEW HAMPSHIRE", "NH");
	private static final UsState	NEW_JERSEY					= new UsState("NEW JERSEY", "NJ");
	private static final UsState	NEW_MEXICO					= new UsState("NEW MEXICO", "NM");
	private static final UsState	NEW_YORK					= new UsState("NEW YORK", "NY");
	private static final UsState	NORTH_CAROLINA				= new UsState("NORTH CAROLINA", "NC");
	private static final UsState	NORTH_DAKOTA				= new UsState("NORTH DAKOTA", "ND");
	private static final UsState	NORTHERN_MARIANA_ISLANDS	= new UsState("NORTHERN MARIANA ISLANDS", "MP");
	private static final UsState	OHIO						= new UsState("OHIO", "OH");
	private static final UsState	OKLAHOMA					= new UsState("OKLAHOMA", "OK");
	private static final UsState	OREGON						= new UsState("OREGON", "OR");
	private static final UsState	PALAU						= new UsState("PALAU", "PW");
	private static final UsState	PENNSYLVANIA				= new UsState("PENNSYLVANIA", "PA");
	private static final UsState	PUERTO_RICO					= new UsState("PUERTO RICO", "PR");
	private static final UsState	RHODE_ISLAND				= new UsState("RHODE ISLAND", "RI");
	private static final UsState	SOUTH_CAROLINA				= new UsState("SOUTH CAROLINA", "SC");
	private static final UsState	SOUTH_DAKOTA				= new UsState("SOUTH DAKOTA", "SD");
	private static final UsState	TENNESSEE					= new UsState("TENNESSEE", "TN");
	private static final UsState	TEXAS						= new UsState("TEXAS", "TX");
	private static final UsState	UTAH						= new UsState("UTAH", "UT");
	private static final UsState	VERMONT						= new UsState("VERMONT", "VT");
	private static final UsState	VIRGIN_ISLANDS				= new UsState("VIRGIN ISLANDS", "VI");
	private static final UsState	VIRGINIA					= new UsState("VIRGINIA", "VA");
	private static final UsState	WASHINGTON					= new UsState("WASHINGTON", "WA");
	private static final UsState	WEST_VIRGINIA				= new UsState("WEST VIRGINIA", "WV");
	private static final UsState	WISCONSIN					= new UsState("WISCONSIN", "WI");
	private static final UsState	WYOMING						= new UsState("WYOMING", "WY");

	/**
	 * Holds 59 entries: the 50 states, the District of Columbia and the eight other territories in
	 * the table above. They are ordered by name, not by code, so INDIANA (IN) comes before IOWA
	 * (IA). A constant added above must also be listed here for values() to return it.
	 */
	public static final UsState[] allStates = {
		ALABAMA,
		ALASKA,
		AMERICAN_SAMOA,
		ARIZONA,
		ARKANSAS,
		CALIFORNIA,
		COLORADO,
		CONNECTICUT,
		DELAWARE,
		DISTRICT_OF_COLUMBIA,
		FEDERATED_STATES_OF_MICRONESIA,
		FLORIDA,
		GEORGIA,
		GUAM,
		HAWAII,
		IDAHO,
		ILLINOIS,
		INDIANA,
		IOWA,
		KANSAS,
		KENTUCKY,
		LOUISIANA,
		MAINE,
		MARSHALL_ISLANDS,
		MARYLAND,
		MASSACHUSETTS,
		MICHIGAN,
		MINNESOTA,
		MISSISSIPPI,
		MISSOURI,
		MONTANA,
		NEBRASKA,
		NEVADA,
		NEW_HAMPSHIRE,
		NEW_JERSEY,
		NEW_MEXICO,
		NEW_YORK,
		NORTH_CAROLINA,
		NORTH_DAKOTA,
		NORTHERN_MARIANA_ISLANDS,
		OHIO,
		OKLAHOMA,
		OREGON,
		PALAU,
		PENNSYLVANIA,
		PUERTO_RICO,
		RHODE_ISLAND,
		SOUTH_CAROLINA,
		SOUTH_DAKOTA,
		TENNESSEE,
		TEXAS,
		UTAH,
		VERMONT,
		VIRGIN_ISLANDS,
		VIRGINIA,
		WASHINGTON,
		WEST_VIRGINIA,
		WISCONSIN,
		WYOMING};

	public final String	name;
	public final String	code;

	/**
	 * Returns the shared array itself, not a copy, so writing into it changes the list that every
	 * caller sees.
	 */
	public static UsState[] values() {
		return allStates;
	}

	/**
	 * The constructor is public but equals is not overridden. An instance built elsewhere with the
	 * same code is therefore not equal to the entry in allStates.
	 */
	public UsState(String name, String code) {
		this.name = name;
		this.code = code;
	}
}
