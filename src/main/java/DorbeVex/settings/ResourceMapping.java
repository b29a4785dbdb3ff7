/*
 * Holds resource ids as static ints that the send-retry and send-test preferences pass to
 * setWidgetLayoutResource, findViewById, getString and dialog builders. Each one is 0 until
 * assigned, and this class assigns none of them, so they must be filled in before those
 * preferences bind or open dialogs.
 */
package DorbeVex.settings;

public class ResourceMapping {
    public static int preference_send_retry;
    public static int preference_send_test;
    public static int preference_record_auto_adjust;
    public static int sendRetry_btn;
    public static int sendTest_btn;
    public static int recordAutoAdjust_btn;

    public static int srdialog_title;
    public static int srdialog_nomail;
    /**
     * Formatted with two arguments: the number sent so far and the total.
     */
    public static int srdialog_process;
    public static int srdialog_complete;

    /**
     * Error text: part 1 alone for result "0", or part 1 plus part 2 or part 3 on a new line for
     * "2" or "3".
     */
    public static int msg_err_mailsendretry1;
    public static int msg_err_mailsendretry2;
    public static int msg_err_mailsendretry3;

    public static int testmail_title;
    public static int testmail_title2;
    public static int testmail_Measurement;
    public static int testmail_Alert;
    public static int send;

    public static int alertMail_subject;
    public static int testMail_alertSubject;

    public static int raadialog_title;
    public static int raadialog_noconnect1;
    public static int raadialog_noconnect2;
    public static int raadialog_process;
    public static int raadialog_complete;
    public static int raadialog_stop;
    public static int raadialog_start;
    public static int raadialog_asignal;
    public static int raadialog_signaltimeout;

    public static int dialog_ok;
    public static int dialog_cancel;
    public static int dialog_start;
    public static int dialog_stop;

    public static int config;
    public static int formatalphanum;
    public static int formatcomma;
    public static int formathalf;
    public static int formatport;
    public static int formatrequire;
}
