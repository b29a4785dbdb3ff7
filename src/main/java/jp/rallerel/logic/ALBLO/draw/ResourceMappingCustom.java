/*
 * Points the shared drawing code's image fields at this app's drawables, with one group method per
 * screen drawer. Init calls every group in turn. Each method only writes its own static fields, so
 * the order has no effect, and calling Init again rewrites the same values. Init has to run before
 * the shared drawers read these fields.
 */
package jp.rallerel.logic.ALBLO.draw;

import DorbeVex.draw.ResourceMapping;

import jp.rallerel.logic.ALBLO.R;

/**
 * Fills the drawable fields inherited from DorbeVex's draw ResourceMapping with this app's
 * images. Shared drawing code reads the fields, not R.
 */
public class ResourceMappingCustom extends ResourceMapping {

	//region MeasurementDraw
	//////////////////////////////////////////////////////////////////////////////////
	// MeasurementDraw
	//////////////////////////////////////////////////////////////////////////////////
	protected static void MeasurementDrawCustom(){
		// Measurement screen images: finish button, background, header and footer.
		finish_on = R.drawable.finish_on;
		back_main = R.drawable.back_main;
		header = R.drawable.header;
		footer = R.drawable.footer;
	}
	//endregion

	//region AnalysisDraw
	//////////////////////////////////////////////////////////////////////////////////
	// AnalysisDraw
	//////////////////////////////////////////////////////////////////////////////////
	protected static void AnalysisDrawCustom(){
		// Wait image for the analysis screen.
		analyze_wait = R.drawable.analyze_wait;
	}
	//endregion

	//region CameraStartDraw
	//////////////////////////////////////////////////////////////////////////////////
	// CameraStartDraw
	//////////////////////////////////////////////////////////////////////////////////
	protected static void CameraStartDraw(){
		// Plain and _on variants of the camera start image; the connect and device start groups
		// below follow the same pairing.
		camera_start = R.drawable.camera_start;
		camera_start_on = R.drawable.camera_start_on;
	}
	//endregion

	//region ConnectDraw
	//////////////////////////////////////////////////////////////////////////////////
	// ConnectDraw
	//////////////////////////////////////////////////////////////////////////////////
	protected static void ConnectDraw(){
		connect = R.drawable.connect;
		connect_on = R.drawable.connect_on;
	}
	//endregion

	//region DeviceStartDraw
	//////////////////////////////////////////////////////////////////////////////////
	// DeviceStartDraw
	//////////////////////////////////////////////////////////////////////////////////
	protected static void DeviceStartDraw(){
		device_start = R.drawable.device_start;
		device_start_on = R.drawable.device_start_on;
	}
	//endregion

	//region SendMailDraw
	//////////////////////////////////////////////////////////////////////////////////
	// SendMailDraw
	//////////////////////////////////////////////////////////////////////////////////
	protected static void SendMailDraw(){
		// The send mail screen has a single image, with no _on variant.
		send_mail = R.drawable.send_mail;
	}
	//endregion

	/**
	 * このクラスの参照変数と各種リソースを紐付ける。
	 */
	public static void Init(){
		// A new group method does nothing until it is also called from here.
		MeasurementDrawCustom();
		AnalysisDrawCustom();
		CameraStartDraw();
		ConnectDraw();
		DeviceStartDraw();
		SendMailDraw();
	}
}
