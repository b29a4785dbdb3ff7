/*
 * Holds the resource ID that FaceGuideView loads as its guide image.
 */
package DorbeVex.view;

public class ResourceMapping {
    /**
     * 顔ガイド画像のリソースID
     */
    public static int face_guide;
}
