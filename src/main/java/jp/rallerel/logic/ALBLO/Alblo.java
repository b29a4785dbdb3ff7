/*
 * Concrete launch screen. Before handing over to the base onCreate, it fills the resource mappings
 * of every shared package, creates the config and log objects for their constructors' effects, and
 * records the app version. It then supplies the layout with two error views, the measurement and
 * alert mail types, and the settings activity.
 */
package jp.rallerel.logic.ALBLO;

import DorbeVex.ActivityMain.AlbloBaseActivity;
import DorbeVex.ActivityMain.GlobalValue;
import DorbeVex.mail.MailBase;
import DorbeVex.view.CameraView;
import DorbeVex.view.MeasurementView;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import jp.rallerel.logic.ALBLO.mail.AlertMailCustom;
import jp.rallerel.logic.ALBLO.mail.MailCustom;
import jp.rallerel.logic.ALBLO.preference.FragmentActivityCustom;
import jp.rallerel.logic.ALBLO.settings.AlbloConfigCustom;
import jp.rallerel.logic.ALBLO.util.LogUtilCustom;

/**
 * 測定画面（起動画面）
 */
public class Alblo extends AlbloBaseActivity {

	/**
	 * Mirrors BuildConfig.DEBUG as a public static field.
	 */
	public static boolean _debugFl = BuildConfig.DEBUG;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 共通部品のリソース参照をこのアプリのリソースに紐付ける
		jp.rallerel.logic.ALBLO.ActivityMain.ResourceMappingCustom.Init();
		jp.rallerel.logic.ALBLO.draw.ResourceMappingCustom.Init();
		jp.rallerel.logic.ALBLO.mail.ResourceMappingCustom.Init();
		jp.rallerel.logic.ALBLO.preference.ResourceMappingCustom.Init();
		jp.rallerel.logic.ALBLO.settings.ResourceMappingCustom.Init();
		jp.rallerel.logic.ALBLO.view.ResourceMappingCustom.Init();
		// The instances are not kept; only what their constructors do matters here.
		new AlbloConfigCustom();
		new LogUtilCustom();
		GlobalValue.version = BuildConfig.VERSION_NAME;
		// Called last because the base onCreate reads the mapped resource ids and initializes
		// AlbloConfig right away.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_alblo);
		// Of the two error views, only errMsg1 receives message text; both are cleared before each
		// message.
		setMeasurementViews(
				(MeasurementView) findViewById(R.id.measurementView),
				(CameraView) findViewById(R.id.cameraView),
				(ImageView) findViewById(R.id.pictureView),
				(TextView) findViewById(R.id.valueView),
				new TextView[] { findViewById(R.id.errMsg1), findViewById(R.id.errMsg2) });
	}

	@Override
	protected MailBase createMail(Context context) {
		return new MailCustom(context);
	}

	@Override
	protected MailBase createAlertMail(Context context) {
		return new AlertMailCustom(context);
	}

	@Override
	protected Class<? extends Activity> getSettingsActivity() {
		return FragmentActivityCustom.class;
	}
}
