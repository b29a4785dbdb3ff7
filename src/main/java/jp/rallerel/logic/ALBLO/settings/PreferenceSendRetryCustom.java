/*
 * Binds the send-retry preference to this app's mail classes. The constructors forward Android's
 * preference constructor arguments unchanged, and the two factory overrides give the base class a
 * normal mail sender and an alert mail sender to retry with.
 */
package jp.rallerel.logic.ALBLO.settings;

import DorbeVex.mail.MailBase;
import DorbeVex.preference.FragmentActivity;
import DorbeVex.settings.PreferenceSendRetry;

import android.content.Context;
import android.util.AttributeSet;

import jp.rallerel.logic.ALBLO.mail.AlertMailCustom;
import jp.rallerel.logic.ALBLO.mail.MailCustom;

/**
 * 再送プラグイン.
 */
public class PreferenceSendRetryCustom extends PreferenceSendRetry {

    public PreferenceSendRetryCustom(Context context,
                                     AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PreferenceSendRetryCustom(Context context,
                                     AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PreferenceSendRetryCustom(Context context,
                                     AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceSendRetryCustom(Context context) {
        super(context);
    }

    /**
     * Creates a new MailCustom on every call and gives it the application context rather than the
     * activity itself.
     */
    @Override
    protected MailBase GetMailCustom(FragmentActivity _activity){
        return new MailCustom(_activity.getApplicationContext());
    }

    /**
     * Same pattern as GetMailCustom, but returns the alert mail variant.
     */
    @Override
    protected MailBase GetAlertMail(FragmentActivity _activity){
        return new AlertMailCustom(_activity.getApplicationContext());
    }
}
