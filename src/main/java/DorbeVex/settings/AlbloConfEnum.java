/*
 * Maps configuration-file key strings to constants; getKey matches exactly and case-sensitively,
 * returning UNKNOWN otherwise, including for null.
 */
package DorbeVex.settings;

/**
 * 設定ファイルKEY情報
 */
public enum AlbloConfEnum {
	UNKNOWN("unknown"),
	RUN_MODE("runMode"),
	ANALYSIS_CLASS("analysis_class");

	final String key;

	private AlbloConfEnum(String key) {
		this.key = key;
	}

	public static AlbloConfEnum getKey(String key) {
		for(AlbloConfEnum ace:values()) {
			if(ace.key.equals(key)) {
				return ace;
			}
		}
		return UNKNOWN;
	}
}
