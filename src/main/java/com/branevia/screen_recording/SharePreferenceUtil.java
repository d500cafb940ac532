/*
 * Persists app settings in one private SharedPreferences file named by the caller. Setters write a
 * key through a shared editor and commit it at once, and getters read the key back with a per-key
 * default. On a fresh file the communication type, first-login, first-run and Wi-Fi flags read
 * true, isMyDevice reads false, the port reads 0, the control ID reads "20" and the other strings
 * read null. Two helpers build file paths from the stored resources path or device storage, using
 * getFileName to drop any backslash-separated prefix.
 */
package com.branevia.screen_recording;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class SharePreferenceUtil {
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	/**
	 * 初始化
	 * 
	 * @param context
	 *            context
	 * @param fileName
	 *            SharePreference文件名
	 */
	public SharePreferenceUtil(Context context, String fileName) {
		sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// One editor is created here and reused by every setter; commit writes synchronously
		// before returning.
		editor = sp.edit();
	}
	public void SetCommunicationType(boolean iS) {
		editor.putBoolean("CommunicationType",iS);
		editor.commit();
	}
	public boolean GetCommunicationType() {
		return sp.getBoolean("CommunicationType", true);
	}
	
	public void setServerIp(String ip) {
		editor.putString("serverIp",ip);
		editor.commit();
	}
	public String getServerIp() {
		return sp.getString("serverIp", null);
	}
	
	public void setServerPort(int port) {
		editor.putInt("serverPort",port);
		editor.commit();
	}
	public int getServerPort() {
		return sp.getInt("serverPort", 0);
	}
	
	public void setRtspUrl(String rtspUrl) {
		editor.putString("rtspUrl",rtspUrl);
		editor.commit();
	}
	public void FristSetRtspUrl(String rtspUrl) {
		// Writes only when no URL is stored or the stored one is empty, so a value already set is
		// never overwritten here.
		if(sp.getString("rtspUrl", null) == null || sp.getString("rtspUrl", null).isEmpty())
		{
			editor.putString("rtspUrl",rtspUrl);
			editor.commit();
		}
	}
/*
* 资源路径
* */
	public void setResourcesPath(String path) {
	editor.putString("filePath",path);
	editor.commit();
}
	public void setIsFirstLogin(boolean first) {
		editor.putBoolean("isFirstLogin",first);
		editor.commit();
	}
	public String getResourcesPath() {
		return sp.getString("filePath", null);
	}
	public boolean getIsFirstLogin() {
		return sp.getBoolean("isFirstLogin", true);
	}
	
	public String getRtspUrl() {
		return sp.getString("rtspUrl", null);
	}


	/**
	 * 控制ID，空字符串时使用"20"
	 */
	public void setContorlID(String id) {
		// An empty id is stored as "20"; a null id throws on equals.
		if(id.equals(""))
		{
			id="20";
		}
		editor.putString("controlID2",id);
		editor.commit();
	}
	public String getControlID() {
		// A stored empty string also reads back as "20", as does a missing key through the
		// default.
		if(sp.getString("controlID2", "20").equals(""))
		{
			return "20";
		}else
		{
			return sp.getString("controlID2", "20");
		}
	}
	/**
	 * 获取资源路径下Widget_img中的图片路径
	 * */

	public String imgPath(String imgName){
		File file = Environment.getExternalStorageDirectory();
		String name = getFileName(imgName);
		System.out.println("In share file "+getResourcesPath());
		// The resources path must already be set: a null path makes the File constructor throw
		// NullPointerException, which the IOException catch does not handle.
		File folder = new File(getResourcesPath());
		String fileAbsolutePath = null;
		File itc_img ;
		try {
			itc_img = new File(folder.getCanonicalFile() + "/Widget_img/");

			// A missing Widget_img folder yields null; otherwise the path of the named file is
			// returned without checking that the file exists.
			if (!itc_img.exists()) {
				Ln.i("Widget_img 文件不存在");

			} else {
				File myFile = new File(itc_img,name);
				Ln.i("文件路径是："+myFile.getAbsolutePath());
				fileAbsolutePath = myFile.getAbsolutePath();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return fileAbsolutePath;
	}
	public Uri soundUri(){
		Uri mp3Uri = null;
		File sdcard = null;
		try {
			// Uses external storage when mounted, otherwise the data directory, and looks for
			// key.wav in its itc-audio folder.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Ln.i("file SD 存在 ,文件在SD卡");
			sdcard = Environment.getExternalStorageDirectory();
		} else {
			Ln.i("file SD不存在 ,文件在机身内存");
			sdcard = Environment.getDataDirectory();
		}
		String soundName = getFileName("key.wav");
		File folder = new File(sdcard.getCanonicalPath() + "/itc-audio/");
		File myFile = null;
		// A missing folder is created and null is returned for that call; a missing file also
		// returns null.
		if (!folder.exists()) {
			folder.mkdir();
		} else {
			myFile = new File(folder,soundName);
			if(!myFile.exists()){
				System.out.println("没有找到 音频文件");

				return null;
			}
			System.out.println("sound文件路径是："+myFile.getAbsolutePath());

			mp3Uri = Uri.fromFile(myFile);
		}

		} catch (Exception e) {
		// Any exception, including one from getCanonicalPath, is printed and null is returned.
		e.printStackTrace();
	}

	return mp3Uri;
	}

	public static String getFileName(String pathandname) {

		// Example: "a\\b\\c.png" gives "c.png"; with no backslash lastIndexOf returns -1, so
		// substring(0) returns the whole name, and forward slashes are kept.
		int start = pathandname.lastIndexOf("\\");

		return pathandname.substring(start + 1);

	}

	public void setPwd(String pwd) {
		editor.putString("pwd",pwd);
		editor.commit();
	}
	public void fristsetPwd() {
		// Stores an empty password only when none exists, so getPwd returns "" rather than null
		// afterwards.
		if(sp.getString("pwd", null) == null)
		{
			editor.putString("pwd","");
			editor.commit();
		}
	}
	public String getPwd() {
		return sp.getString("pwd", null);
	}
	public void setIsFirst(boolean first) {
		editor.putBoolean("isFirst",first);
		editor.commit();
	}
	public boolean getisFirst() {
		return sp.getBoolean("isFirst", true);
	}
	public void setIsMyDevice(boolean isMyDevice) {
		editor.putBoolean("isMyDevice", isMyDevice);
		editor.commit();
	}
	public boolean getIsMyDevice() {
		return sp.getBoolean("isMyDevice", false);
	}
	public boolean isWifi(){
		return sp.getBoolean("iswifi",true);
	}
	public void setIsWifi(boolean isWifi) {
		editor.putBoolean("iswifi",isWifi);
		editor.commit();
	}
}
