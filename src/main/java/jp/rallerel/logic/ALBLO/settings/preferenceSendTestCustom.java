/*
 * Specializes the send-test preference so that a test mail can be built and sent with this app's
 * data. GetLatitude and GetLongitude read the position from Alblo's static getters. BodyCustom
 * formats the alert body from values in the default shared preferences and calls those two
 * getters. The two factory overrides supply the mail senders that the base class sends through.
 */
package jp.rallerel.logic.ALBLO.settings;

import DorbeVex.mail.MailBase;
import DorbeVex.preference.FragmentActivity;
import DorbeVex.preference.ResourceMapping;
import DorbeVex.settings.PreferenceSendTest;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import jp.rallerel.logic.ALBLO.Alblo;
import jp.rallerel.logic.ALBLO.R;
import jp.rallerel.logic.ALBLO.mail.AlertMailCustom;
import jp.rallerel.logic.ALBLO.mail.MailCustom;

public class preferenceSendTestCustom extends PreferenceSendTest {
    public preferenceSendTestCustom(Context context,
                                    AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public preferenceSendTestCustom(Context context,
                                    AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public preferenceSendTestCustom(Context context,
                                    AttributeSet attrs) {
        super(context, attrs);
    }

    public preferenceSendTestCustom(Context context) {
        super(context);
    }

    /**
     * Returns the latitude at call time. BodyCustom calls this and GetLongitude while formatting,
     * so the body shows the position current when it is built.
     */
    @Override
    protected double GetLatitude(){
        return Alblo.getLatitude();
    }

    @Override
    protected double GetLongitude(){
        return Alblo.getLongitude();
    }

    @Override
    protected String BodyCustom(FragmentActivity _activity){
        // Both preference reads default to an empty string, so a missing key still produces a
        // body, just with empty fields.
        SharedPreferences _sp = PreferenceManager.getDefaultSharedPreferences(_activity.getApplicationContext());

        Context _context = _activity.getApplicationContext();
        String mailAddress = _sp.getString(_context.getString(R.string.pref_key_receiverAlertMailAdr),"");

        String mloc = _sp.getString(_context.getString(R.string.pref_key_edittextKey4), "");
        String textTitle = _context.getString(ResourceMapping.edittext_title4);
        // Format arguments in order: field title, the stored value for key 4, a fixed sample
        // reading of 0.00mg/L, the alert receiver address, then latitude and longitude as doubles.
        String textBody = _context.getString(R.string.testMail_alertBody, textTitle, mloc, "0.00mg/L",mailAddress, GetLatitude(), GetLongitude());

        return textBody;
    }

    @Override
    protected MailBase GetMailCustom(FragmentActivity _activity){
        return new MailCustom(_activity.getApplicationContext());
    }

    @Override
    protected MailBase GetAlertMail(FragmentActivity _activity){
        return new AlertMailCustom(_activity.getApplicationContext());
    }
}
