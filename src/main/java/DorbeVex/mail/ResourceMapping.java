package DorbeVex.mail;

/**
 * Androidの（ RES に関する）リソースを読み込むための定数提供クラス
 * 
 *
 */
public class ResourceMapping
{
	/**
	 * Holds 0, Java's default for int, until a value is assigned to it.
	 */
	public static int alertMail_body;
}
