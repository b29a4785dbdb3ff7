/*
 * Init sets the view ResourceMapping's face_guide field to this app's drawable through
 * FaceGuideView, its only step.
 */
package jp.rallerel.logic.ALBLO.view;

import DorbeVex.view.ResourceMapping;

public class ResourceMappingCustom extends ResourceMapping {

    //view
    protected static void FaceGuideView(){
        face_guide = jp.rallerel.logic.ALBLO.R.drawable.face_guide;
    }

	//app
	public static void Init(){

	    FaceGuideView();
	}
}
