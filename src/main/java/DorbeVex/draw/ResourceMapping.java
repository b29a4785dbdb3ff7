/*
 * Resource ids that the draw classes load their background, header, footer and screen images from;
 * these must be set before any painter is built.
 */
package DorbeVex.draw;

public class ResourceMapping{
	public static int back_main;
	public static int header ;
	public static int footer ;
	public static int send_mail;
	public static int finish_on;

	public static int analyze_wait;

	public static int connect ;
	public static int connect_on ;

	public static int device_start;
	public static int device_start_on;

	public static int camera_start;
	public static int camera_start_on;

}
