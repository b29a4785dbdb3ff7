/*
 * Resends mail that was left as .txt files in the app's private files folder. A button click lists
 * those files and opens a progress dialog. If any files are found, it starts one background
 * thread. That thread builds sender settings from the activity's mail info, then hands each file
 * in turn to a mailer that the subclass supplies. Progress, completion and error text go back to
 * the main thread through a Handler created on click. The dialog button and haltSendMail share one
 * stop flag, which the loop checks before each file. A static thread field keeps a second resend
 * from starting while one is alive.
 */
package DorbeVex.settings;

import DorbeVex.ActivityMain.GlobalValue;
import DorbeVex.AlbloUtil;
import DorbeVex.mail.MailBase;
import DorbeVex.preference.FragmentActivity;
import DorbeVex.preference.FromAddressFragment;
import DorbeVex.ui.SnackbarWarning;
import DorbeVex.util.LogUtilBase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.rallerel.logic.common.R;
import jp.rallerel.logic.common.mail.OauthSendGmail;
import jp.rallerel.logic.common.mail.OauthSendOffice365;
import jp.rallerel.logic.common.mail.SmtpMailSender;

public abstract class PreferenceSendRetry  extends Preference {

    /**
     * Overwritten from GlobalValue on every click, so a value given through setParentActivity only
     * holds until the button is pressed.
     */
    private FragmentActivity _parentActivity = null;
    private AlertDialog _dialog = null;
    /**
     * Set on the UI thread by the dialog button or haltSendMail and read by the send thread before
     * each file. A set flag ends the loop with "999", but it cannot interrupt a mail that is
     * already being sent.
     */
    private boolean _send_mailStopFl = false;
    private  Handler _handler = null;
    private SmtpMailSender _sender = null;
    protected OauthSendOffice365 _unSendOauthOffice365_sender = null;
    protected OauthSendGmail _unSendOauthGmail_sender = null;
    /**
     * Paths reported by the mailers of successful sends. The list is created fresh when the thread
     * starts and is deleted in the thread's finally block.
     */
    ArrayList<String> _delMailInfoList = null;
    /**
     * Static, so it is shared by every instance of this preference; _onClick reads it to refuse a
     * new run while an earlier thread is alive.
     */
    private static Thread _sendThread = null;

    /**
     * All four constructors install the same widget layout, so the row carries the button that
     * onBindViewHolder looks up.
     */
    public PreferenceSendRetry(Context parentView){
        super(parentView);
        setWidgetLayoutResource(ResourceMapping.preference_send_retry);      //設定ファイルからのインフレート
    }

    public PreferenceSendRetry(Context parentView, AttributeSet attributeSet){
        super(parentView, attributeSet);
        setWidgetLayoutResource(ResourceMapping.preference_send_retry);      //設定ファイルからのインフレート
    }

    public PreferenceSendRetry(Context parentView, AttributeSet attributeSet, int defStyleAttr){
        super(parentView, attributeSet, defStyleAttr);
        setWidgetLayoutResource(ResourceMapping.preference_send_retry);      //設定ファイルからのインフレート
    }

    public PreferenceSendRetry(Context parentView, AttributeSet attributeSet, int defStyleAttr,int defStyleRes){
        super(parentView,attributeSet,defStyleAttr,defStyleRes);
        setWidgetLayoutResource(ResourceMapping.preference_send_retry);       //設定ファイルからのインフレート
    }

    public void setParentActivity(FragmentActivity activity){
        _parentActivity = activity;
    }

    /**
     * The listener is replaced on every bind and captures the preference's context, which the
     * dialog builder later uses.
     */
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        final Context c = getContext();
        Button btn = (Button) holder.findViewById(ResourceMapping.sendRetry_btn);
        btn.setOnClickListener(v -> _onClick(v, c));
    }

    public void _onClick(View v, Context cont){

        // Reads the activity from GlobalValue on each click; when none is stored the click does
        // nothing.
        _parentActivity = GlobalValue.fragmentActivityCustom;

        if( _parentActivity == null){
            return;
        }
        // A resend still finishing its current mail after Cancel is left to end first; a second
        // one beside it would send the same files again.
        if ((_sendThread != null) && _sendThread.isAlive()) {
            return;
        }

        String lFileDirPath;

        // Created here on the UI thread, so runnables posted by the send thread run on the main
        // looper; it must exist before _startSendMail starts the thread.
        _handler = new Handler();

        lFileDirPath = _parentActivity.getApplicationContext().getFilesDir().getAbsolutePath() + "/";
        // Every .txt file in the files folder counts as one pending mail. For example, three files
        // give a dialog formatted with 0 and 3 and a three-step loop, while zero files show only
        // the no-mail dialog and start no thread.
        File[] sendFList = AlbloUtil.getFileList(lFileDirPath, ".txt");
        int mailData_Tot = sendFList.length;
        _showDialog(cont, mailData_Tot);
        if(mailData_Tot > 0){
            _startSendMail(v, lFileDirPath, sendFList);  //メール送信
        }
    }

    //再送状況ダイアログ
    private void _showDialog(Context cont, int mail_tot){
        // Both variants share one positive button that sets the stop flag. In the empty case the
        // OK button only closes the dialog; in the running case Cancel also stops the loop before
        // its next file. Because setCancelable(false) is set, that button is the only way to close
        // the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(cont);
        int posiBtnStrId = 0;
        String msg = "";
        if(mail_tot == 0){
            msg = _parentActivity.getString(ResourceMapping.srdialog_nomail);
            posiBtnStrId = ResourceMapping.dialog_ok;
        }else{
            msg = _parentActivity.getString(ResourceMapping.srdialog_process,"0", String.valueOf(mail_tot));
            posiBtnStrId = ResourceMapping.dialog_cancel;
        }

        builder.setTitle(ResourceMapping.srdialog_title);
        builder.setMessage(msg);
        builder.setPositiveButton(posiBtnStrId,(dialog, which) -> _onPositiveBtnClick());
        builder.setCancelable(false);
        _dialog = builder.create();
        _dialog.show();
    }

    //送信開始
    private void _startSendMail(View v, String lFileDirPath, File[] sendFList){

        // The thread sets up the sender, sends the files, deletes the finished mails and then
        // reports. Result "1" turns the dialog into a completion message; any other result closes
        // the dialog and may show a snackbar.
        _sendThread = new Thread(() -> {
            String sendRes = "0";
            try {

                // Cleared inside the thread because either dialog button leaves it set, and a
                // stale true would end this run before its first file.
                _send_mailStopFl = false;
                _delMailInfoList = new ArrayList<>();
                if (_parentActivity == null) {
                    return;
                }
                HashMap<String, String> mailInfo = _parentActivity.getSendMailInfo();

                //SMTPサーバ―のセット
                _setSMTPServer(mailInfo);
                //メールの送信
                sendRes = _send_mail(lFileDirPath, sendFList);

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs even after an IOException or the early return. Every mail sent before a
                // failure or stop therefore has its files removed and is not listed again, while
                // unsent files stay for the next retry.
                AlbloUtil.delFile(_delMailInfoList.toArray(new String[0]));
            }

            if (sendRes.equals("1")) {          //全部送信完了
                _finishDialog();
            } else {
                // Result "999" from a stop, like any unknown code, leaves mes empty, so the dialog
                // still closes but no snackbar appears. "0" gives only the first error line, and
                // "2" or "3" add a second line.
                String mes = "";
                if (sendRes.equals("2")) {
                    mes = _parentActivity.getString(ResourceMapping.msg_err_mailsendretry1) + "\n" + _parentActivity.getString(ResourceMapping.msg_err_mailsendretry2);
                } else if (sendRes.equals("3")) {
                    mes = _parentActivity.getString(ResourceMapping.msg_err_mailsendretry1) + "\n" + _parentActivity.getString(ResourceMapping.msg_err_mailsendretry3);
                } else if (sendRes.equals("0")) {
                    mes = _parentActivity.getString(ResourceMapping.msg_err_mailsendretry1);
                }

                //送信失敗 ダイアログを閉じる。
                _dialog.dismiss();

                String warning = mes;
                // Posted because the snackbar touches views; warning exists because mes is
                // reassigned and so cannot be captured by the lambda.
                _handler.post(() -> {
                    if (!warning.equals("")) {
                        SnackbarWarning.showSnackbar(v, warning);
                    }
                });
            }
        });
        _sendThread.start();
    }

    //キャンセルをclickされた場合に呼び出せ！
    public void haltSendMail(){

        // For callers outside the dialog: sets the shared stop flag so the loop quits before its
        // next file, and closes the progress dialog if it is showing. A mail already in progress
        // still finishes.
        _send_mailStopFl = true;

        if (_dialog != null) {
            if (_dialog.isShowing()) {
                _dialog.dismiss();
            }
        }
    }

    //メーラ-に渡すSMTPサーバーのセット
    private void _setSMTPServer(HashMap<String, String> mailInfo) throws IOException {
        // When "oauth" is exactly "true", builds a Gmail or Office 365 OAuth sender chosen by the
        // division value, with the expiry parsed as a long; an unknown division builds neither.
        // Any other "oauth" value builds a plain SMTP sender, which uses SSL only when "ssl" is
        // exactly "true". Switched keys must be present, since a switch on a null String throws
        // NullPointerException, and a non-numeric expiry throws NumberFormatException.
        String oauth = mailInfo.get("oauth");
        switch (oauth) {
            case "true": {
                String oauthAuthenticationServerDivision = mailInfo.get("oauthAuthenticationServerDivision");
                String oauthClientId = mailInfo.get("oauthClientId");
                String oauthSecretId = mailInfo.get("oauthSecretId");
                String oauthTenantId = mailInfo.get("oauthTenantId");
                String oauthAuthenticationCode = mailInfo.get("oauthAuthenticationCode");
                String oauthAccessToken = mailInfo.get("oauthAccessToken");

                String oauthExpiresInSeconds = mailInfo.get("oauthExpiresInSeconds");
                String account = mailInfo.get("account");
                String pw = mailInfo.get("pw");
                switch (oauthAuthenticationServerDivision) {
                    case FromAddressFragment.OAUTH_DIVISION_GMAIL: {
                        _unSendOauthGmail_sender =
                                new OauthSendGmail(
                                        account,
                                        oauthClientId,
                                        oauthSecretId,
                                        oauthTenantId,
                                        oauthAccessToken,
                                        Long.parseLong(oauthExpiresInSeconds)
                                );
                        break;
                    }
                    case FromAddressFragment.OAUTH_DIVISION_OFFICE365: {
                        _unSendOauthOffice365_sender =
                                new OauthSendOffice365(
                                        account,
                                        oauthClientId,
                                        oauthSecretId,
                                        oauthTenantId,
                                        oauthAccessToken,
                                        Long.parseLong(oauthExpiresInSeconds),
                                        pw
                                );
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            default: {
                String server = mailInfo.get("server");
                String port = mailInfo.get("port");
                String account = mailInfo.get("account");
                String pw = mailInfo.get("pw");
                String ssl = mailInfo.get("ssl");

                _sender = new SmtpMailSender();
                switch (ssl) {
                    case "true": {
                        _sender.setSMTPServer(server, port, account, pw, true);
                        break;
                    }
                    default: {
                        _sender.setSMTPServer(server, port, account, pw, false);
                        break;
                    }
                }
                break;
            }
        }
    }

    //メール送信
    public String _send_mail(String lFileDirPath, File[] sendFList) throws IOException {

        // Sends the files in array order and returns "1" only when every one succeeds. The first
        // result other than "1" from a mailer is returned at once, and a null entry returns "0".
        String retval = "0";
        int mailDataCnt = sendFList.length;
        int mailDataTot = 0;

        for (File tmp : sendFList) {

            // Checked before each file, so a stop takes effect between mails, never during one.
            if (_send_mailStopFl) {
                return "999";
            }

            if (tmp != null) {

                String fileNm = tmp.getName();
                ArrayList<String> delFileInfo = new ArrayList<>();
                // Alert files are mailed only when an alert address is stored. Without one, the
                // file counts as sent, but no mailer runs, so nothing is added to the delete list
                // and the file stays.
                if (fileNm.contains("_alert")) {
                    SharedPreferences sp1 = PreferenceManager.getDefaultSharedPreferences(_parentActivity.getApplicationContext());
                    if (!sp1.getString(_parentActivity.getString(R.string.pref_key_receiverAlertMailAdr), "").equals("")) {
                        MailBase m = GetAlertMail(_parentActivity);
                        retval = m.send_mail(_parentActivity.getString(ResourceMapping.alertMail_subject), tmp);
                        delFileInfo = m.getDelFileList();
                    } else {
                        retval = "1";
                    }
                } else {
                    // The stem runs up to the first dot, and the companion picture swaps ".txt"
                    // for ".jpg". For example, "m1.txt" gives the first argument "m1" and the file
                    // m1.jpg in the same folder.
                    String jpgFileNm = fileNm.substring(0, fileNm.indexOf("."));
                    String jpgOrgFileNm = fileNm.replaceAll(".txt", ".jpg");
                    File orgFile = new File(lFileDirPath + jpgOrgFileNm);
                    MailBase m = GetMailCustom(_parentActivity);
                    retval = m.send_mail(jpgFileNm, tmp, orgFile);
                    delFileInfo = m.getDelFileList();
                }

                if (!retval.equals("1")) {
                    LogUtilBase.d("", "メール送信失敗");
                    return retval;
                } else {
                    LogUtilBase.d("", "メール送信成功");
                    // Counts successes only; with three files, the second success posts an update
                    // with 2 and 3. Only successful mails add their delete list, so a failed file
                    // is kept for a later retry.
                    mailDataTot++;
                    _updateDialog(mailDataTot, mailDataCnt);
                    if (delFileInfo.size() > 0) {
                        _delMailInfoList.addAll(delFileInfo);
                    }
                }
            } else {
                //取得したファイル情報が不正で最後まで処理されることがない。
                return "0";
            }
        }
        return "1";
    }

    /**
     * Subclasses supply the mailer for alert files and for ordinary files; each is requested again
     * for every file it handles.
     */
    protected abstract MailBase GetAlertMail(FragmentActivity activity);
    protected abstract MailBase GetMailCustom(FragmentActivity activity);

    /**
     * Posts the progress text to the main thread, because dialog views may only be changed there;
     * each post captures its own counts.
     */
    private void _updateDialog(int nowTotal, int dataCnt){

        _handler.post(() -> {
            String msg = "";
            msg = _parentActivity.getString(ResourceMapping.srdialog_process,String.valueOf(nowTotal), String.valueOf(dataCnt));
            _dialog.setMessage(msg);
        });
    }

    /**
     * Keeps the dialog open but changes its message to the completion text and relabels its button
     * as OK. Pressing that button still sets the stop flag, which has no effect once the loop has
     * ended, and closes the dialog.
     */
    private void _finishDialog(){

        _handler.post(() -> {
            String msg = "";
            int posiBtnStrId = 0;

            msg = _parentActivity.getString(ResourceMapping.srdialog_complete);
            posiBtnStrId = ResourceMapping.dialog_ok;

            _dialog.setMessage(msg);
            Button b = _dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            b.setText(posiBtnStrId);
        });

    }

    /**
     * Used by both dialog variants. Setting the flag is all it does; the dialog closes through the
     * standard button behaviour.
     */
    private void _onPositiveBtnClick() {
        _send_mailStopFl = true;
    }

}
