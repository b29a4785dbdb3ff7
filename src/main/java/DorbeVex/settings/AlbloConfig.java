/*
 * Reads key=value lines from a raw configuration resource and keeps the run mode and analysis
 * thread class in static fields for later calls. initialize must run before getRunMode or
 * getAnalysisThreadInstance reflect the configuration; until then the run mode is MANUAL and no
 * analysis thread can be created. getAnalysisThreadInstance builds a new instance of the
 * configured class by reflection on each call.
 */
package DorbeVex.settings;

import DorbeVex.AbstractAnalysisThread;
import DorbeVex.util.LogUtilBase;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlbloConfig {
	protected static String albloClassName;

	private static RunMode rMode = RunMode.MANUAL;
	private static Class<? extends AbstractAnalysisThread> anaClass = null;

	/**
	 * 初期化処理
	 * @param ctx アプリケーションコンテキスト
	 */
	public static void initialize(Context ctx) throws ClassNotFoundException{
		Resources resources = ctx.getResources();
		BufferedReader reader = null;
		try {
			InputStream in = resources.openRawResource(ResourceMapping.config);
			reader = new BufferedReader(new InputStreamReader(in));
			String line;
			// Lines not shaped like key=value are skipped; runMode=X yields key runMode and value
			// X, and runMode= yields an empty value. Key lookup is still case-sensitive, so
			// RUNMODE maps to UNKNOWN and is ignored.
			Pattern p = Pattern.compile("^([a-zA-Z0-9_]+)=(.*)$", Pattern.CASE_INSENSITIVE);
			while((line = reader.readLine())!=null) {
				Matcher m = p.matcher(line);
				if(!m.find()) {
					continue;
				}
				if(0 == m.groupCount()) {
					continue;
				}
				String key = m.group(1);

				switch(AlbloConfEnum.getKey(key))
				{
				case RUN_MODE:
					if(m.group(2).isEmpty()) {	// 値の設定がない場合は「MANUAL」にする
						rMode = RunMode.MANUAL;
					} else {
						rMode = RunMode.getMode(m.group(2));
					}
					break;
				case ANALYSIS_CLASS:
					if(m.group(2).isEmpty()) {	// 値の設定がない場合は NULL にする
						anaClass = null;
						// An empty analysis_class aborts the whole read; the finally block still
						// closes the reader.
						throw new ClassNotFoundException("設定ファイルに誤りがあります");
					} else {
						try {
							// If the class is missing or not an AbstractAnalysisThread subclass,
							// the error is only printed and anaClass keeps its earlier value.
							anaClass = Class.forName(m.group(2)).asSubclass(AbstractAnalysisThread.class);
						}
						catch(ClassCastException ex)
						{
							ex.printStackTrace();
						} catch (ClassNotFoundException ex) {
							ex.printStackTrace();
						}
					}
					break;
				}
			}
		} catch (IOException ex)
		{
			LogUtilBase.d("AlbloConfig", ex.getMessage());
			// A read failure falls back to MANUAL even if a runMode line was already applied.
			rMode = RunMode.MANUAL;
		}
		finally
		{
			try {
				if(null != reader) {
					reader.close();
				}
			} catch (IOException ex) {
				LogUtilBase.d("AlbloConfig", ex.getMessage());
				rMode = RunMode.MANUAL;
			}
		}
	}

	public static AbstractAnalysisThread getAnalysisThreadInstance(Object ob, Thread tr) {
		if(null == anaClass) {
			return null;
		}
		AbstractAnalysisThread result = null;
		try {
			// Needs a public constructor taking (Object, Thread); any reflective failure is
			// printed and null is returned, as when no class is configured.
			Constructor<? extends AbstractAnalysisThread> aaC = anaClass.getConstructor(Object.class, Thread.class);
			result = aaC.newInstance(ob, tr);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 運転モード取得
	 * @return 運転モード
	 */
	public static RunMode getRunMode() {
		return rMode;
	}
}
