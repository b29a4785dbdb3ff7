/*
 * Sends test mails from a settings row. A click opens a checklist with a measurement mail and an
 * alert mail; the alert mail can only be checked when an alert address is stored, and Send stays
 * disabled until something is checked. Pressing Send stamps the current time, builds one TestMail
 * per checked item, starts a background thread and swaps the checklist for a progress dialog. The
 * thread configures the sender and hands each TestMail to a mailer supplied by the subclass. It
 * shares a stop flag with the progress dialog's button and posts progress, completion or error
 * text through a Handler created on click.
 */
package DorbeVex.settings;

import DorbeVex.ActivityMain.GlobalValue;
import DorbeVex.mail.MailBase;
import DorbeVex.mail.TestMail;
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

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import jp.rallerel.logic.common.R;
import jp.rallerel.logic.common.mail.OauthSendGmail;
import jp.rallerel.logic.common.mail.OauthSendOffice365;
import jp.rallerel.logic.common.mail.SmtpMailSender;

public abstract class PreferenceSendTest extends Preference {

    /**
     * Replaced from GlobalValue on each click, so a value given through setMailSettingsActivity
     * only holds until the button is pressed.
     */
    private FragmentActivity _parentActivity = null;
    /**
     * Holds the checklist first and the progress dialog after Send. Runnables posted by the send
     * thread read this field when they run, so they act on whichever dialog it holds at that
     * moment.
     */
    private AlertDialog _dialog = null;
    /**
     * Set by the progress dialog's button or haltSendMail and checked by the send thread before
     * each mail; a set flag ends the loop with "999".
     */
    private boolean _send_mailStopFl = false;
    private Handler _handler = null;
    private SmtpMailSender _sender = null;
    protected OauthSendOffice365 _unSendOauthOffice365_sender = null;
    protected OauthSendGmail _unSendOauthGmail_sender = null;
    ArrayList<String> _delMailInfoList = null;
    /**
     * One timestamp shared by both test mails of a single send; _createSendName sets it before
     * either body is built.
     */
    private String _sendName = null;

    public PreferenceSendTest(Context parentView){
    super(parentView);
    setWidgetLayoutResource(ResourceMapping.preference_send_test);      //設定ファイルからのインフレート
    }

    public PreferenceSendTest(Context parentView, AttributeSet attributeSet){
        super(parentView, attributeSet);
        setWidgetLayoutResource(ResourceMapping.preference_send_test);      //設定ファイルからのインフレート
    }

    public PreferenceSendTest(Context parentView, AttributeSet attributeSet, int defStyleAttr){
        super(parentView, attributeSet, defStyleAttr);
        setWidgetLayoutResource(ResourceMapping.preference_send_test);      //設定ファイルからのインフレート
    }

    public PreferenceSendTest(Context parentView, AttributeSet attributeSet, int defStyleAttr,int defStyleRes){
        super(parentView,attributeSet,defStyleAttr,defStyleRes);
        setWidgetLayoutResource(ResourceMapping.preference_send_test);       //設定ファイルからのインフレート
    }

    public void setMailSettingsActivity(FragmentActivity activity){
        _parentActivity = activity;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        final Context c = getContext();
        Button btn = (Button) holder.findViewById(ResourceMapping.sendTest_btn);
        btn.setOnClickListener(v -> _onClick(v, c));
    }

    public void _onClick(View v, Context cont){

        _parentActivity = GlobalValue.fragmentActivityCustom;

        if( _parentActivity == null){
            return;
        }
        // Created on the UI thread, so the send thread's posts run on the main looper.
        _handler = new Handler();

        _showDialog(v, cont);
    }

    //メール種別選択ダイアログ
    private void _showDialog(final View v, Context cont){
        final String mLocalStorageFilePath = _parentActivity.getApplicationContext().getFilesDir().getAbsolutePath();
        String[] sendMailType = new String[]{
                cont.getString(ResourceMapping.testmail_Measurement),
                cont.getString(ResourceMapping.testmail_Alert)
        };

        // Indexes of checked items in the order they were checked. For example, checking Alert and
        // then Measurement gives [1, 0], and the mails are built and sent in that order.
        ArrayList<Integer> mSelectedItems = new ArrayList();

        // Read once when the checklist opens, so a changed alert address takes effect on the next
        // click.
        String alertMailAdr = PreferenceManager.getDefaultSharedPreferences(cont).getString(cont.getString(R.string.pref_key_receiverAlertMailAdr), "");

        _dialog = new AlertDialog.Builder(cont)
                .setTitle(ResourceMapping.testmail_title)
                .setMultiChoiceItems(sendMailType, null, (dialog, which, isChecked) -> {

                    //アラートのチェックはAlert先未設定の場合選択できない
                    if (sendMailType[which].equals(cont.getString(ResourceMapping.testmail_Alert))) {
                        // Unchecks the row and returns before the list changes, so an alert mail
                        // with no stored address cannot be selected.
                        if (alertMailAdr.equals("")) {
                            _dialog.getListView().setItemChecked(which, false);
                            return;
                        }
                    }

                    if (isChecked) {
                        mSelectedItems.add(which);
                    } else {
                        // Integer.valueOf makes remove drop the matching value; remove(which) with
                        // an int would drop the element at that position instead.
                        mSelectedItems.remove(Integer.valueOf(which));
                    }

                    // Send is enabled exactly when at least one item is checked.
                    if (_dialog != null) {
                        //選択されていない場合、送信ボタン無効
                        if (mSelectedItems.isEmpty()) {
                            _dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        } else {
                            _dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                        }
                    }
                })
                .setPositiveButton(ResourceMapping.send,(dialog, which) -> {

                    // The stamp is taken before any body is built, so both mails carry the same
                    // value.
                    _createSendName();
                    int mailCnt = mSelectedItems.size();
                    TestMail[] testMailDatList1 = new TestMail[mailCnt];
                    int i = 0;
                    for (Integer index : mSelectedItems) {
                        if (sendMailType[index].equals(cont.getString(ResourceMapping.testmail_Measurement))) {
                            testMailDatList1[i] = _saveMailBody();
                        } else if (sendMailType[index].equals(cont.getString(ResourceMapping.testmail_Alert))) {
                            testMailDatList1[i] = _saveAlertMailBody();
                        } else {
                            // A label matching neither type leaves i unchanged and the last slot
                            // null, and _send_mail returns "0" when it reaches that slot.
                            continue;
                        }
                        i++;
                    }
                        // The thread starts before the progress dialog exists. Its posts cannot
                        // run until this click callback returns on the main thread, and by then
                        // _dialog holds the progress dialog.
                        _startSendMail(v, testMailDatList1);  //メール送信
                        _showProcessDialog(cont, mailCnt);
                })
                .setNegativeButton(ResourceMapping.dialog_cancel, null)
                .setCancelable(false)
                .create();
        // getButton returns the button only once the dialog is shown, so the enable check follows
        // show. No item starts checked, so Send starts disabled.
        _dialog.show();
        //送信ボタンはデフォルトでは押下できない
        if (mSelectedItems.isEmpty()) {
            _dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        } else {
            _dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        }
    }

    /**
     * For example, two checked items give a message formatted with 0 and 2. Assigning _dialog here
     * makes later progress, completion and dismiss posts act on this dialog.
     */
    private void _showProcessDialog(Context cont, int mail_tot) {
        String msg = "";
        int posiBtnStrId = 0;

        AlertDialog.Builder builder_o = new AlertDialog.Builder(cont);
        msg = _parentActivity.getString(ResourceMapping.srdialog_process, "0", String.valueOf(mail_tot));
        posiBtnStrId = ResourceMapping.dialog_cancel;

        builder_o.setTitle(ResourceMapping.testmail_title2);
        builder_o.setMessage(msg);
        builder_o.setPositiveButton(posiBtnStrId, (dialog_o, which) -> _onPositiveBtnClick());
        builder_o.setCancelable(false);

        _dialog = builder_o.create();
        _dialog.show();
    }

    /**
     * Formats the current local time as a 14-digit yyyyMMddHHmmss string, so two sends within the
     * same second get the same name.
     */
    private void _createSendName() {
        MessageFormat mf = new MessageFormat("{0,date,yyyyMMddHHmmss}");
        //現在時刻取得
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        //日時をyyyyMMddHHmmss形式に変換
        _sendName = mf.format(new Object[]{date});
    }

    /**
     * The "_alert" suffix routes this mail to the alert mailer in _send_mail, which then replaces
     * the subject with the alert subject string.
     */
    private TestMail _saveAlertMailBody() {
        TestMail mailBody = new TestMail();
        String body;
        body = BodyCustom(_parentActivity);

        mailBody.setBody(body);
        mailBody.setSubject( _sendName + "_alert");

        return mailBody;
    }

    /**
     * Builds one comma-separated line: a fixed "0.0", latitude and longitude from the subclass,
     * five stored text settings and a fixed 3, ended by CRLF. For example, latitude 1.5 and
     * longitude 2.25 with every setting empty give "0.0,1.5,2.25,,,,,,3\r\n"; missing settings
     * become empty fields, so the field count stays the same.
     */
    private TestMail _saveMailBody() {
        double latitude, longitude;

        Context cont = _parentActivity.getApplicationContext();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(cont);

        String account = sharedPref.getString(cont.getString(R.string.pref_key_edittextKey1), "");
        String targetNm = sharedPref.getString(cont.getString(R.string.pref_key_edittextKey2), "");
        String mailNo = sharedPref.getString(cont.getString(R.string.pref_key_edittextKey3), "");
        String projectNm = sharedPref.getString(cont.getString(R.string.pref_key_edittextKey4), "");
        String installNo = sharedPref.getString(cont.getString(R.string.pref_key_edittextKey5), "");

        latitude = GetLatitude();
        longitude = GetLongitude();

        TestMail mailBody = new TestMail();
        String body = "0.0"+ "," + String.valueOf(latitude) + "," + String.valueOf(longitude) + "," + account + "," + targetNm + "," + mailNo + "," + projectNm + "," + installNo +"," + 3 + "\r\n";

        mailBody.setBody(body);
        // This subject does not contain "_alert", so _send_mail sends it through the custom
        // mailer.
        mailBody.setSubject("テストメール" + "_" +  _sendName);

        return mailBody;
    }

    //メール送信
    private void _startSendMail(View v, TestMail[] sendTestMailRec){

        // Result handling matches the resend. "1" switches the dialog to completion, "0", "2" or
        // "3" close it and show a snackbar, and "999" from a stop closes it silently.
        new Thread(() -> {
            String sendRes = "0";
            try {

                // Cleared at thread start, because either press of the progress dialog's button
                // leaves it set.
                _send_mailStopFl = false;

                if (_parentActivity == null) {
                    return;
                }
                HashMap<String, String> mailInfo = _parentActivity.getSendMailInfo();

                //SMTPサーバ―のセット
                _setSMTPServer(mailInfo);
                //メールの送信
                sendRes = _send_mail(sendTestMailRec);

            } catch (IOException e) {
                // An IOException leaves sendRes at "0", which maps to the first error line alone.
                e.printStackTrace();
            }

            if (sendRes.equals("1")) {          //全部送信完了
                _finishDialog();
            } else {
                String mes = "";
                if (sendRes.equals("2")) {
                    mes = _parentActivity.getString(ResourceMapping.msg_err_mailsendretry1) + "\n" + _parentActivity.getString(ResourceMapping.msg_err_mailsendretry2);
                } else if (sendRes.equals("3")) {
                    mes = _parentActivity.getString(ResourceMapping.msg_err_mailsendretry1) + "\n" + _parentActivity.getString(ResourceMapping.msg_err_mailsendretry3);
                } else if (sendRes.equals("0")) {
                    mes = _parentActivity.getString(ResourceMapping.msg_err_mailsendretry1);
                }

                String warning = mes;
                // The dismiss is posted together with the snackbar, so both view changes happen on
                // the main thread.
                _handler.post(() -> {
                    //送信失敗 ダイアログを閉じる。
                    _dialog.dismiss();
                    if (!warning.equals("")) {
                        SnackbarWarning.showSnackbar(v, warning);
                    }
                });
            }
        }).start();
    }

    //キャンセルをclickされた場合に呼び出せ！
    public void haltSendMail(){

        // For callers outside the dialog: sets the stop flag so the loop quits before its next
        // mail, and closes whichever dialog _dialog holds if it is showing.
        _send_mailStopFl = true;

        if (_dialog != null) {
            if (_dialog.isShowing()) {
                _dialog.dismiss();
            }
        }
    }

    //メーラ-に渡すSMTPサーバーのセット
    private void _setSMTPServer(HashMap<String, String> mailInfo) throws IOException {
        // When "oauth" is exactly "true", builds a Gmail or Office 365 OAuth sender by division,
        // and an unknown division builds neither. Otherwise it builds a plain SMTP sender with SSL
        // only for an "ssl" value of exactly "true". Switched keys must be present, and the expiry
        // must parse as a long.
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
    private String _send_mail(TestMail[] sendTestMailRec) throws IOException {
        // Sends the mails in array order and returns "1" only if every one succeeds. The stop flag
        // is checked before each mail ("999"), the first failure code is returned at once, and a
        // null slot returns "0".
        String retval = "0";

        int mailDataCnt = sendTestMailRec.length;
        int mailDataTot = 0;

        for(TestMail stmData:sendTestMailRec) {
            if (_send_mailStopFl) {
                return  "999";
            }

            if (stmData != null) {
                // Routing relies on the suffix set by _saveAlertMailBody. The address is checked
                // again here, and its absence gives "2", which adds the second error line.
                if (stmData.getSubject().contains("_alert")) {
                    SharedPreferences sp1 = PreferenceManager.getDefaultSharedPreferences(_parentActivity.getApplicationContext());
                    if (!sp1.getString(_parentActivity.getString(R.string.pref_key_receiverAlertMailAdr), "").equals("")) {
                        MailBase m = GetAlertMail(_parentActivity);
                        stmData.setSubject(_parentActivity.getString(ResourceMapping.testMail_alertSubject));
                        retval = m.send_test_mail(stmData);
                    } else {
                        retval = "2";
                    }
                } else {
                    MailBase m = GetMailCustom(_parentActivity);
                    retval = m.send_test_mail(stmData);
                }
                if (!retval.equals("1")) {
                    LogUtilBase.d( "", "メール送信失敗");
                    return retval;
                } else {
                    LogUtilBase.d( "", "メール送信成功");
                    // For example, with two mails the first success posts 1 and 2; the count
                    // includes any null slot in the array length.
                    mailDataTot++;
                    _updateDialog(mailDataTot, mailDataCnt);
                }
            } else {
                //取得したファイル情報が不正で最後まで処理されることがない。
                return "0";
            }
        }
        return "1";
    }

    /**
     * Subclass hooks: the two mailers, the alert mail body, and the coordinates written into the
     * measurement body.
     */
    protected abstract MailBase GetAlertMail(FragmentActivity activity);
    protected abstract MailBase GetMailCustom(FragmentActivity activity);
    protected abstract String BodyCustom(FragmentActivity activity);
    protected abstract double GetLatitude();
    protected abstract double GetLongitude();

    /**
     * Posts the progress text to the main thread, where dialog views must be changed.
     */
    private void _updateDialog(int nowTotal, int dataCnt){

        _handler.post(() -> {
            String msg = "";
            msg = _parentActivity.getString(ResourceMapping.srdialog_process,String.valueOf(nowTotal), String.valueOf(dataCnt));
            _dialog.setMessage(msg);
        });
    }

    /**
     * Keeps the progress dialog open, switches its message to completion and relabels its button
     * as OK; pressing it afterwards only sets the stop flag and closes the dialog.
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
     * Setting the flag is all it does; the dialog closes through the standard button behaviour.
     */
    private void _onPositiveBtnClick() {
        _send_mailStopFl = true;
    }

}
