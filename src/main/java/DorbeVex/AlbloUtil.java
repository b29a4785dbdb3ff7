/*
 * Static helpers that list a directory's files by extension, write a string to a file, delete
 * regular files, and scale bitmaps under several fit rules. The resource overload of
 * getResizeBitmap decodes the image, delegates to the Bitmap overload, then recycles the decoded
 * source.
 */
package DorbeVex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.PrintWriter;

public final class AlbloUtil {
    /**
     * ファイル取得
     * @param dirPath ディレクトリパス
     * @param extension 拡張子（「.」込み）
     * @return ファイルリスト
     */
    public final static File[] getFileList(String dirPath, final String extension) {
        File dir = new File(dirPath);
        // listFiles returns null when dirPath is not a readable directory, so callers receive null
        // in that case.
        return dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String fileName) {
                boolean ret = false;
                // 指定の拡張子のファイルのみ対象とする
                if (fileName != null && fileName.contains(".")) {
                    // The extension starts at the first dot, so "a.tar.gz" matches ".tar.gz" but
                    // not ".gz", and names without a dot never match.
                    String ext = fileName.substring(fileName.indexOf("."));
                    ret = ext.equals(extension);
                }
                return ret;
            }
        });
    }

    /**
     * ファイル作成
     * @param file 書き込む内容
     * @param fileName ファイル名
     */
    public final static void createFile(String file, String fileName) {
        PrintWriter writer = null;
        try {
            File outputPath = new File(fileName);
            // createNewFile leaves an existing file in place, but FileWriter then overwrites its
            // contents; println adds a line separator, and any failure is only printed.
            outputPath.createNewFile();
            writer = new PrintWriter(new BufferedWriter(new FileWriter(outputPath)));
            writer.println(file);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * ファイル削除
     * @param files ファイルリスト
     */
    public final static void delFile(String[] files) {
        // Paths that do not exist or that name directories are skipped, and a failed delete is not
        // reported.
        for (String fileName : files) {
            File f = new File(fileName);
            if (f.exists()) {
                if (!f.isFile()) {
                    continue;
                }
                f.delete();
            }
        }
    }

    public static final int RESIZE_TYPE_FULL = 0;
    public static final int RESIZE_TYPE_NORMAL = 1;
    public static final int RESIZE_TYPE_WIDTH = 2;
    public static final int RESIZE_TYPE_HEIGHT = 3;

    /**
     * リサイズした画像データを取得します。
     * @param context Context
     * @param resourceId 元画像のリソースID
     * @param toWidth リサイズする幅
     * @param toHeight リサイズする高さ
     * @param type リサイズ種別
     * @return リサイズ後の画像情報
     */
    public final static Bitmap getResizeBitmap(Context context, int resourceId, int toWidth, int toHeight, int type) {
        Bitmap origBmp = BitmapFactory.decodeResource(context.getResources(), resourceId);
        Bitmap destBmp = getResizeBitmap(origBmp, toWidth, toHeight, type);

        // The decoded resource bitmap is recycled here and must not be used afterwards, unless
        // the resize kept it as it is and returned it.
        if (destBmp != origBmp) {
            origBmp.recycle();
        }
        return destBmp;
    }

    /**
     * リサイズした画像データを取得します。
     * @param origBmp 元画像
     * @param toWidth リサイズする幅
     * @param toHeight リサイズする高さ
     * @param type リサイズ種別
     * @return リサイズ後の画像情報
     */
    public final static Bitmap getResizeBitmap(Bitmap origBmp, int toWidth, int toHeight, int type) {
        float scaleX;
        float scaleY;

        // 拡大・縮小率の計算
        scaleX = (float) toWidth / origBmp.getWidth();
        scaleY = (float) toHeight / origBmp.getHeight();

        Matrix matrix = new Matrix();

        switch (type) {
        case RESIZE_TYPE_FULL:
            matrix.postScale(scaleX, scaleY);
            break;

        // Keeps the aspect ratio: when shrinking both ways it picks the stronger shrink, and when
        // enlarging it picks the weaker one, so the result fits inside the target. For example,
        // 400x200 to 100x100 scales by 0.25 to 100x50, and 50x100 to 100x100 keeps factor 1.0.
        case RESIZE_TYPE_NORMAL:
            if (scaleX < 1.0f && scaleY < 1.0f) { // 縦横とも縮小の場合
                if (Math.abs(1 - scaleX) > Math.abs(1 - scaleY)) {
                    matrix.postScale(scaleX, scaleX);
                } else {
                    matrix.postScale(scaleY, scaleY);
                }
            } else if (scaleX < 1.0f && 1.0f <= scaleY) { // 横のみ縮小の場合
                matrix.postScale(scaleX, scaleX);
            } else if (1.0f <= scaleX && scaleY < 1.0f) { // 縦のみ縮小の場合
                matrix.postScale(scaleY, scaleY);
            } else { // 縦横とも拡大の場合
                // 拡大率の小さい方に合わせる
                if (Math.abs(1 - scaleX) < Math.abs(1 - scaleY)) {
                    matrix.postScale(scaleX, scaleX);
                } else {
                    matrix.postScale(scaleY, scaleY);
                };
            }
            break;

        case RESIZE_TYPE_WIDTH:
            matrix.postScale(scaleX, scaleX);
            break;

        case RESIZE_TYPE_HEIGHT:
            matrix.postScale(scaleY, scaleY);
            break;

        // Unknown types get an identity scale, so createBitmap may return origBmp itself, which
        // the resource overload checks before recycling.
        default:
            matrix.postScale(1, 1);
            break;
        }

        // Filtering is off, so scaling samples the nearest pixels instead of blending them.
        return Bitmap.createBitmap(origBmp, 0, 0, origBmp.getWidth(), origBmp.getHeight(), matrix, false);
    }
}
