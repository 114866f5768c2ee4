/*
 * Runs the GBox3Lib engine inside a full-screen activity whose content is a GBox3View, and gives
 * the engine side static entry points for platform work: edit dialogs, URLs, image picking,
 * camera, keyboard, orientation, sharing, payment, the message service, and battery and sensor
 * monitoring. onCreate stores the running instance in static fields and publishes m_handler as the
 * static handler. Most entry points wrap their arguments in a Message and post it, so the work
 * runs on the main thread in handleMessage. Results go back into GBox3Lib through its put* and
 * SetSignalString calls, either from activity callbacks or from worker threads. Every static entry
 * point therefore needs onCreate to have run first.
 */
package com.android.gbox3;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.android.gbox3.alipay.Result;
import com.android.gbox3.alipay.Rsa;
import com.android.gbox3.net.HttpManager;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.WeiboParameters;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Locale;

public class GBox3 extends Activity {

	/**
	 * Filled from the default display in onCreate; its width, height and density are passed to
	 * GBox3Lib.create.
	 */
	private DisplayMetrics dm;
	/**
	 * Both statics are set to this in onCreate and are how the static entry points reach a Context
	 * and the running activity.
	 */
	private static Context pContext;
	public static GBox3 pGBox3 = null;
	public GBox3View mView;
	private static AssetManager m_Asset;
	/**
	 * Orientation that onConfigurationChanged requests again; -1 means follow the sensor, and then
	 * the request is left alone.
	 */
	public int mOrientation;
	
	/**
	 * Sent as the icon and act extras when StartMessageService starts GMessageService.
	 */
	public static int s_pticon = 0;
	public static String s_pNotiAct = "com.leeuu.gbox3.notimsg";
	/**
	 * System brightness read at startup and written back when pausing or exiting; if the read
	 * fails it keeps its current value, 250 on a first start.
	 */
	public static int s_EnterSrcBrightness = 250;
	/**
	 * Brightness the game last asked for; while it equals the startup value, ReScreenBrightness
	 * writes nothing.
	 */
	public static int s_UserLight = 0;
	
	/**
	 * Returns the last level requested through SetScreenBrightness, not a fresh reading from the
	 * system setting.
	 */
	public static int GetScreenBrightness(){
		return s_UserLight;
	}
	
	/**
	 * A non-zero isdef writes the startup level back (onPause, exitApp); zero reapplies the game's
	 * level (onResume). With s_UserLight 120 and a startup level of 200, onPause writes 200 and
	 * onResume writes 120. Errors from the settings provider are printed and ignored.
	 */
	public static void ReScreenBrightness(int isdef){
		if( s_UserLight != s_EnterSrcBrightness){
			try{
				Settings.System.putInt( pGBox3.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS, (isdef!=0)? s_EnterSrcBrightness:s_UserLight);
				}catch( Exception e){  
		            e.printStackTrace();
		        }
		}
	}
	
	/**
	 * Only a changed level is recorded and written, so repeating the same value does nothing.
	 * s_UserLight is updated before the write, so a failed write still changes what
	 * ReScreenBrightness later reapplies.
	 */
	public static void SetScreenBrightness(int l){
		if( s_UserLight != l){
			s_UserLight = l;
			Log.i("gbox3Act", "SetScreenBrightness "+ l);
			try{
			Settings.System.putInt( pGBox3.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, l);
			}catch( Exception e){  
	            e.printStackTrace();
	        }
		}
	}
	
	@Override
	protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        // Read first so the user's own brightness can be restored later; the empty catch keeps the
        // previous static value when the setting can't be read.
        try{
        	s_EnterSrcBrightness = Settings.System.getInt( getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        }catch( Exception e){
        }
        // Starting equal makes ReScreenBrightness a no-op until SetScreenBrightness picks a
        // different level.
        s_UserLight = s_EnterSrcBrightness;
        
        Log.i("gbox3Act", "creating gbox3 org light:"+ s_EnterSrcBrightness);
        pContext = this;
        pGBox3 = this;
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The font-bitmap and music helpers get this activity as their context before the engine
        // is created.
        GMFontBitmap.setContext(this);
        GMusic.setContext(this);
        
        String s = Environment.getDownloadCacheDirectory().getPath();
        String sd = Environment.getExternalStorageDirectory().getPath();
        // Each meta-data lookup yields an empty string when the lookup throws, for example when
        // the manifest has no meta-data block.
        String sturl = GetApplicationMetaData("starturl");
        String stdef = GetApplicationMetaData("define");
        Log.i("gbox3Act", "Download cache path:" + s + " sd path:"+ sd);
        Log.i("gbox3Act", "starturl:"+ sturl);
        Log.i("gbox3Act", "define:"+ stdef);
        
        m_Asset = getResources().getAssets();
        
        dm = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        // Landscape is the default until setOrientation changes it.
        mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        setRequestedOrientation( mOrientation);
        
        // The engine is set up in this order: device info, then create with the asset manager,
        // external storage path, start URL and screen metrics, then defineEve with the define
        // meta-data.
        GBox3Lib.setDeviceInfo( android.os.Build.MODEL, android.os.Build.MODEL, android.os.Build.VERSION.RELEASE);
        GBox3Lib.create( m_Asset,  sd, sturl, dm.widthPixels, dm.heightPixels,  dm.densityDpi);
        GBox3Lib.defineEve(stdef);
        mView = new GBox3View( getApplication());
        setContentView( mView);
		
		// The static handler is only set at the end of onCreate; until then it is null, so the
		// posting entry points can't be used earlier.
		handler = m_handler;
		Log.i("gbox3java", "OnCreate end");
	}

	/**
	 * Built while the activity is constructed, so it dispatches on the main thread; everything the
	 * static methods post is handled here.
	 */
	public  Handler m_handler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
			// arg1 is read only by the numeric cases, which come from PostMsg: PostMsg(50, 1, 0)
			// starts battery monitoring and PostMsg(51, 0, 0) stops sensor monitoring.
			int i = msg.arg1;
			switch( msg.what){
			case 50:
				MonitorBattery(i);
				break;
			case 51:
				MonitorSensor(i);
				break;
			case HANDLER_SHOW_EDITBOX_DIALOG:
				OnPopEditBoxDialog( ( EditBoxMessage)msg.obj);
				break;
			case HANDLER_OPENURL:{
				Uri uri = Uri.parse( (String)msg.obj);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				// The stock browser component is tried first; if that activity doesn't exist, the
				// component is cleared so any app handling ACTION_VIEW for the URI opens it.
				it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
				try {
					startActivity( it);
				} catch( ActivityNotFoundException e) {
					it.setComponent( null);
					startActivity( it);
				}
				}
				break;
			case HANDLER_PICKIMG:{
				Intent intent = new Intent( Intent.ACTION_GET_CONTENT);
				intent.addCategory( Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
	            // Request code 1 marks a gallery pick, which onActivityResult decodes from the
	            // returned content URI.
	            startActivityForResult( Intent.createChooser( intent, "select image"), 1);
	            break;
			}
			case HANDLER_TAKEPHOTOIMG:{
				Intent it = new Intent( MediaStore.ACTION_IMAGE_CAPTURE);
				// Request code 0 marks a camera capture, which onActivityResult takes from the
				// data extra of the result.
				startActivityForResult( it, 0);
			}
				break;
			case HANDLER_STARTCAMERA:{
				StartCap((cameraMessage)msg.obj);
			}
			break;
			case HANDLER_IMEEDIT:
				OnIMEMsg((IMEMessage)msg.obj);
			break;
			case HANDLER_LOGWEIBO:
				startlogWeiBo((WeiBoMessage)msg.obj);
			break;
			case HANDLER_BEGINALIPAY:
				StartAliPay((AliPayMessage)msg.obj);
			break;
			}
		}
	};  
	
	public static Handler handler = null;  
	/**
	 * Carries only two integers, for the numeric cases in handleMessage; like every posting method
	 * it needs handler set by onCreate.
	 */
	public static void PostMsg( int what, int agv1, int agv2 ){
		Log.i("gbox3Act", "PostMsg " + what + "(" +agv1+"," +agv2 +")");
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = agv1;
		msg.arg2 = agv2;
    	handler.sendMessage( msg);
	}

	/**
	 * Codes 2 to 9 choose handleMessage cases, and msg.obj must hold the matching message class;
	 * the numeric codes 50 and 51 lie outside this range.
	 */
	private final static int HANDLER_SHOW_EDITBOX_DIALOG = 2;
	private final static int HANDLER_SHOW_DIALOG = 1;
	private final static int HANDLER_OPENURL = 3;
	private final static int HANDLER_PICKIMG = 4;
	private final static int HANDLER_TAKEPHOTOIMG = 5;
	private final static int HANDLER_STARTCAMERA = 6;
	private final static int HANDLER_IMEEDIT = 7;
	private final static int HANDLER_LOGWEIBO = 8;
	private final static int HANDLER_BEGINALIPAY = 9;
	
	/**
	 * Holds the arguments of showEditTextDialog so they can cross to the main thread in
	 * Message.obj.
	 */
	public static class EditBoxMessage{
        public String content;
        public String callback;
        public String title;
        public int inputMode;
        public int inputFlag;
        public int returnType;
        public int maxLength;
        public EditBoxMessage( String pcallback, String ptitle, String pcontent,
        		int pinputmode, int pflag, int retype, int len){
            content = pcontent;
            callback = pcallback;
            title = ptitle;
            inputMode = pinputmode;
            inputFlag = pflag;
            returnType = retype;
            maxLength = len;
        }
    }
	
    /**
     * Runs on the main thread via handleMessage, which is where the dialog can be created and
     * shown.
     */
    void OnPopEditBoxDialog( EditBoxMessage msg)
    { 
        new GBoxEditBoxDialog( pContext, msg.callback, msg.title, msg.content, msg.inputMode, msg.inputFlag, msg.returnType, msg.maxLength).show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// Skipped when setOrientation chose sensor mode (-1), so rotation is not pinned again
    	// after a configuration change.
    	if( mOrientation >= 0)
    		setRequestedOrientation(mOrientation);
    }
    
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is forwarded to the view as key 1 and Menu as key 2; isDo stays false for both, and
		// only other keys get the default handling and its return value.
		boolean isDo = false;
		switch( keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			mView.SendKeyDown( 1, 0);
			break;
		case KeyEvent.KEYCODE_MENU:
			mView.SendKeyDown( 2, 0);
			break;
		default:
			isDo = super.onKeyUp( keyCode, event);
			break;
		}
		return isDo;
	}
	
    /**
     * May be called from any thread; it posts an EditBoxMessage and the dialog is built later in
     * OnPopEditBoxDialog.
     */
    public static void showEditTextDialog( String pcallback, String pTitle, String pContent,  int pInputMode, int pInputFlag, int pReturnType, int pMaxLength)
    {
    	Message msg = new Message();
    	msg.what = HANDLER_SHOW_EDITBOX_DIALOG;
    	msg.obj = new EditBoxMessage( pcallback, pTitle, pContent, pInputMode, pInputFlag, pReturnType, pMaxLength);
    	handler.sendMessage( msg);
    }
    
    /**
     * Only the URL travels in the message; handleMessage builds and starts the VIEW intent.
     */
    public static void openUrl( String url, int mode){
    	Message msg = new Message();
    	msg.what = HANDLER_OPENURL;
    	msg.obj = url;
    	handler.sendMessage( msg);
    }
    
    /**
     * The startup brightness is written back first, because System.exit ends the process without
     * passing through onPause.
     */
    public static void exitApp( int mode){
    	ReScreenBrightness( 1);
    	System.exit(0);
    }
    
    
    public static String getCurrentLanguage() {
        return Locale.getDefault().getLanguage();
    }
    
    /**
     * Returns an empty string if the package lookup or metaData access throws, and whatever
     * getString returns when the key is missing.
     */
    private String GetApplicationMetaData(String name){
    	String msg = "";
    	try{
	        ApplicationInfo appInfo = getPackageManager()
	        .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
	        msg = appInfo.metaData.getString(name);
	    }
		catch(Exception e){
		}
	    return msg;
    }
    
    /**
     * Reads the MAC address of the current Wi-Fi connection from the WifiManager.
     */
    public static String getLocalMacAddress( int no){
     	WifiManager wifi = (WifiManager) pContext.getSystemService( Context.WIFI_SERVICE);	
    	WifiInfo info = wifi.getConnectionInfo();
    	return info.getMacAddress();
    }
    
    /**
     * Modes 2 and up open the image picker; any lower mode opens the camera. Either way the result
     * arrives in onActivityResult.
     */
    public static void PickImage( int mode){
    	Message msg = new Message();
    	if( mode >=2 )
    		msg.what=HANDLER_PICKIMG;
    	else
    		msg.what=HANDLER_TAKEPHOTOIMG;
    	handler.sendMessage( msg);
    }
    
    /**
     * Enabling registers one shared listener on every sensor the device reports, at game rate. A
     * second enable is a no-op while sensorManager is set. Disabling unregisters everything and
     * clears the field, so the next enable registers again.
     */
    public void MonitorSensor( int isuse){
    	if( isuse > 0){
    		if( sensorManager == null){
    			sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
    			List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
    			for(Sensor s : sensors) 
    			{
    				sensorManager.registerListener( selistener, s, SensorManager.SENSOR_DELAY_GAME);
    			}
    		}
    	}else{
    		if( sensorManager != null){
    			sensorManager.unregisterListener( selistener);
    			sensorManager = null;
    		}
    	}
    }
    
    @Override
    protected void onResume() {
    	// Resume order: camera preview, the game's brightness, stopping the message service while
    	// the game is in front, then the view and the engine.
    	if( cameraPreview != null)
    		cameraPreview.onResume();
    	ReScreenBrightness( 0);
    	EndMessageService();
    	super.onResume();
        mView.onResume();
        Log.i("gbox3", "onResume");
        GBox3Lib.AppResume();
    }
    
    @Override
    protected void onPause() {
    	// Mirrors onResume: the camera pauses and the system brightness comes back before the
    	// engine and view are paused.
    	Log.i("gbox3", "onPause");
    	if( cameraPreview != null)
    		cameraPreview.onPause();
    	ReScreenBrightness( 1);
        GBox3Lib.AppPause();
    	super.onPause();
        mView.onPause();
    }
    
    @Override
    protected void onDestroy() {
    	// Sensor listeners are removed so they don't outlive the activity.
    	MonitorSensor( 0);
    	super.onDestroy();
    }
    
	/**
	 * Posts a cameraMessage; StartCap on the main thread replaces any running preview.
	 */
	public static void StartCamera( int mode, int no, int w, int h){
    	Message msg = new Message();
    	msg.what=HANDLER_STARTCAMERA;
    	msg.obj = new cameraMessage( mode, no, w, h);
    	handler.sendMessage( msg);
	}
	
	public static class cameraMessage{
        public int Mode;
        public int No;
        public int perwidth;
        public int perheight;
        public cameraMessage( int m, int no, int w, int h){
        	Mode = m;
        	No = no;
        	perwidth = w;
        	perheight = h;
        }
    }

	private CameraPreview cameraPreview = null;
    /**
     * Any existing preview is always closed first, so Mode -100 just stops the camera. Any other
     * mode opens a new CameraPreview added as a 1x1 view.
     */
    void StartCap( cameraMessage msg){
    	if( cameraPreview!=null){
    		cameraPreview.CloseCamera();
    		cameraPreview = null;
    	}
    	if( msg.Mode != -100){
    		cameraPreview = new CameraPreview( this, msg.Mode, msg.No, msg.perwidth, msg.perheight);
    		addContentView(cameraPreview, new ViewGroup.LayoutParams(1, 1));
    	}
    }
    
    
    /**
     * Builds a string such as SSID=lab;Rssi=-60 from the current Wi-Fi connection.
     */
    public static String GetWifiInfo(){
        WifiManager wifiManager = (WifiManager) pGBox3.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String str = "";
        str += "SSID=" + wifiInfo.getSSID() + ";";
        str += "Rssi=" + wifiInfo.getRssi();
        return str;
    }
    
    ///////////////////////////////////////////////////////////////////////////////
    //安卓安装包
    ///////////////////////////////////////////////////////////////////////////////
    public static void InstallApk(String apklocname, int bexit){
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://"+ apklocname), "application/vnd.android.package-archive");
        pContext.startActivity(intent);
        if( bexit > 0){
        	System.exit(0);
        }
    }
    
    ///显示键盘
    public static void openIMEKeyboard( int mode, int pass){
    	// Kind 0 asks OnIMEMsg to open the keyboard with the given input mode and password flag.
    	Message msg = new Message();
    	msg.what = HANDLER_IMEEDIT;
    	msg.obj = new IMEMessage( 0, mode, pass);
    	handler.sendMessage( msg);
    }

    /**
     * One GEditText shared by all keyboard requests; it is created on the first open and reused
     * after that.
     */
    static private GEditText s_pCurEdit = null;
    public static void closeIMEKeyBoard(){
    	// Kind 1 asks OnIMEMsg to close the keyboard; nothing happens if no edit text has been
    	// created yet.
    	Message msg = new Message();
    	msg.what = HANDLER_IMEEDIT;
    	msg.obj = new IMEMessage( 1, 0, 0);
    	handler.sendMessage( msg);
    }
    
	public static class IMEMessage{
		public final int m_kind;//0:open ime;1:close ime;
		public final int m_inputMode; //InputType.XXXX
		public final int m_pass; //0--no pass;1:pass;
		public IMEMessage( int kind, int mode, int pass){
			m_kind = kind;
			m_inputMode = mode;
			m_pass = pass;
		}
	}
    
    /**
     * The hidden 12x12 GEditText is added to the window once, and later opens reuse it. Unknown
     * kinds are only logged.
     */
    public void OnIMEMsg( IMEMessage msg){
    	switch( msg.m_kind){
    	case 0:
            if( s_pCurEdit == null){
        		s_pCurEdit = new GEditText(this);
        		addContentView( s_pCurEdit, new ViewGroup.LayoutParams( 12, 12));
            }
        	s_pCurEdit.openIMEKeyboard( msg.m_inputMode, msg.m_pass);
    		break;
    	case 1:
            if( s_pCurEdit != null)
            	s_pCurEdit.closeIMEKeyboard();
    		break;
    	default:
    		Log.e("gbox3", "OnIMEMsg kind err");
    		break;
    	}
    }
    
    ///////////////////////////////////////////////////////////////////////////////
    //Media Scanner
    ///////////////////////////////////////////////////////////////////////////////
    static public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {   

        private MediaScannerConnection mMs;   
        private final String pathname;   

        /**
         * The connection is opened in the constructor; once it connects the file is scanned, and
         * when the scan completes the connection is closed.
         */
        public SingleMediaScanner(Context context, String f) {  
        	pathname = f;   
        	mMs = new MediaScannerConnection(context, this);   
        	mMs.connect();   
        } 

        public void onMediaScannerConnected() {   
        	mMs.scanFile( pathname, null);   
        }   

        public void onScanCompleted(String path, Uri uri) { 
        	mMs.disconnect();   
        }   
    }
    
    /**
     * Fire and forget: the scanner object drives itself through its connection callbacks.
     */
    public static void MediaScanner( String pathname){
        Log.w("gbox3", "MediaScanner " + pathname);
    	new SingleMediaScanner( pContext, pathname);
    }
    
    ///////////////////////////////////////////////////////////////////////////////
    //Network status / net status changed
    ////////////////////////////////////////////////////////////////////////////////
    public static void GetNetStatus( int mode){
    	// Sends empty strings when there is no active network or no mobile network info, so the
    	// engine always gets both names with the caller's mode.
    	ConnectivityManager conMan = (ConnectivityManager)pContext.getSystemService(Context.CONNECTIVITY_SERVICE);

    	NetworkInfo actnetinfo = conMan.getActiveNetworkInfo();
    	NetworkInfo mobnetinfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	String apname = "";
    	String mobname = "";
    	if( actnetinfo != null)
    		apname = actnetinfo.getTypeName();
   	
    	if( mobnetinfo != null)
    		mobname = mobnetinfo.getTypeName();
    	
    	GBox3Lib.putNetStatus( mode, apname, mobname);
    }    
    
    /**
     * An org below 1 follows the sensor and stores -1; 1 locks landscape; 2 or more locks
     * portrait. For example, setOrientation(3) stores and requests portrait.
     */
    public static void setOrientation( int org){
    	if( org < 1){
    		pGBox3.mOrientation = -1;
    		pGBox3.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    	}
    	else{
    		if( org > 1)
    			pGBox3.mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    		else
    			pGBox3.mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    			
    		pGBox3.setRequestedOrientation( pGBox3.mOrientation);
    	}
    }
    
    ////////////////////////////////////////////////////////////////////////////
    public static class WeiBoMessage{
    	public String m_appkey;
    	public String m_url;
    	public String m_scope;
    }
    
    /**
     * Packs the app key, redirect URL and scope into a WeiBoMessage for startlogWeiBo on the main
     * thread.
     */
    public static void logWeiBo( String appkey, String url, String scope){
    	Message msg = new Message();
    	msg.what = HANDLER_LOGWEIBO;
    	WeiBoMessage pmsg = new WeiBoMessage();
    	pmsg.m_appkey = appkey;
    	pmsg.m_url = url;
    	pmsg.m_scope = scope;
    	msg.obj = pmsg;
    	handler.sendMessage( msg);
    }
    
    private WeiboAuth mWeiboAuth=null;
    private Oauth2AccessToken mAccessToken;   
    
    /**
     * The Weibo authorisation flow starts on the main thread; its result comes back to
     * GBoxWbAuthListener.
     */
    void startlogWeiBo( WeiBoMessage msg){
		// 创建授权认证信息
   		mWeiboAuth = new WeiboAuth( this, msg.m_appkey, msg.m_url, msg.m_scope);  
    	mWeiboAuth.anthorize( new GBoxWbAuthListener());
    }
    
    /**
     * Every outcome is reported through putSinaLogRet: 0 with uid, token and expiry on success,
     * and 1 with a message otherwise.
     */
    class GBoxWbAuthListener implements WeiboAuthListener {   

        @Override     
        public void onComplete(Bundle values) { 
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);

        	if ( mAccessToken.isSessionValid()) {   
        		GBox3Lib.putSinaLogRet( 0, mAccessToken.getUid(), mAccessToken.getToken(), mAccessToken.getExpiresTime());
            }   
            else{ 
               // An invalid session is shown to the user as a toast with the returned code, and
               // also reported to the engine.
               String code = values.getString( "code");     
               String message = "err code: "+ code;   
               Toast.makeText( pContext, message, Toast.LENGTH_LONG).show(); 
               
               GBox3Lib.putSinaLogRet( 1, message, "", 0 );
            }     
        } 

        @Override     
        public void onCancel() {   
           	GBox3Lib.putSinaLogRet( 1, "weibo cacel", "", 0);
        }   

        @Override     
        public void onWeiboException(WeiboException e) {
           	GBox3Lib.putSinaLogRet( 1, "Auth exception : " + e.getMessage(), "", 0);   
        }   
    } 
    
	////////////////////////////////////////////
	public static class ShareUploadThread extends Thread{
		/**
		 * Set by shareSina before start(); the thread reads them only in run.
		 */
		public String m_token;
		public String m_text;
		public String m_tag;
		public byte[] m_pic=null;
		
		@Override
		public void run() {
			// Runs on its own thread so the HTTP request stays off the main thread.
			Log.w("gbox3Act", "OnShareSina");
			try{ 
				String url = ""; 
				WeiboParameters param = new WeiboParameters(); 
				param.add("access_token", m_token);   
				param.add("status", m_text);   
				String retstr;
				// A picture of more than one byte goes to the upload endpoint as the pic part;
				// otherwise a text-only status is posted to the update endpoint.
				if( m_pic != null && m_pic.length > 1){
					url = "https://api.weibo.com/2/statuses/upload.json"; 
					retstr = HttpManager.uploadFile( url, "POST", param, "", "pic", m_pic);
				}else{  
					url = "https://api.weibo.com/2/statuses/update.json";
					retstr = HttpManager.uploadFile( url, "POST", param, "", "pic", null);
				}
		        // The result is reported under m_tag: 200 with the response body, or 1 with the
		        // exception message when anything throws.
		        GBox3Lib.putHttpRequestRet( 200, m_tag, retstr);
			}catch( Exception e){  
	            e.printStackTrace();   
	            GBox3Lib.putHttpRequestRet( 1, m_tag, e.getMessage());
	        } 
		}
	}
	
	/**
	 * Only a non-empty picdata is attached; an empty array leaves m_pic null and posts text only.
	 */
	public static void shareSina( String token, String tag, String text, byte[] picdata){
		ShareUploadThread p = new ShareUploadThread();
		p.m_token = token;
		p.m_text = text;
		p.m_tag = tag;
		if( picdata.length > 0)
			p.m_pic = picdata;
		p.start();
	}
	
	/////////////////////////////////////////////////////////////////
	//wx share
	private static IWXAPI wxApi = null;
	private static final int THUMB_SIZE = 150;
	/**
	 * The first call creates the API object; later calls unregister before registering the new
	 * appid. It always returns 1.
	 */
	public static int InitWx( String appid){
        if(wxApi == null)
        	wxApi = WXAPIFactory.createWXAPI( pContext, null);
        else
        	wxApi.unregisterApp();
            
        wxApi.registerApp( appid);
        return 1;
	}
	
	/**
	 * Returns 0 without sending when InitWx has never run, and 1 once the request is sent.
	 */
	public static int shareWx( int kind, String tag, String text, byte[] picdata){

		int rt = 0;
		if( wxApi != null){
			WXImageObject imgObj = new WXImageObject();
			imgObj.imageData = picdata;
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;

			// The full image is decoded only to build a 150x150 thumbnail, and is recycled as soon
			// as the scaled copy exists.
			Bitmap bmp = BitmapFactory.decodeByteArray( picdata, 0, picdata.length);
	        Bitmap thumbBmp = Bitmap.createScaledBitmap( bmp, THUMB_SIZE, THUMB_SIZE, true);
	        bmp.recycle();
	        msg.thumbData = Util.bmpToByteArray( thumbBmp, true);
	        
	        SendMessageToWX.Req req = new SendMessageToWX.Req();
	        req.transaction = tag;
	        req.message = msg;
	        // kind 1 shares to the timeline; any other value shares to a chat session.
	        req.scene = ( kind == 1)? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
	        wxApi.sendReq(req);
			rt = 1;
		}
		return rt;
	}
	
	/////////////////////////////////////////////////////////////////////////////
	//MessageService
	/////////////////////////////////////////////////////////////////////////////
	
    public static int StartMessageService( int mode,
    		String svr, int port, String token){
    	// Server, port, token, icon and activity action are passed as extras to GMessageService.
    	// onResume stops the service again, so it only runs while the game is not in front.
    	Log.w("gbox3", "StartMessageService."+ s_pNotiAct);
    	Intent i = new Intent( pGBox3, GMessageService.class);
    	i.putExtra("svr", svr);
    	i.putExtra("port", port);
    	i.putExtra("token", token);
    	i.putExtra("icon", s_pticon);
    	i.putExtra("act", s_pNotiAct);
    	pContext.startService(i);
    	return 1;
    }
    
    /**
     * Called from onResume, so any running message service stops whenever the activity returns.
     */
    public static void EndMessageService(){
    	Log.w("gbox3", "EndMessageService.");
    	pContext.stopService( new Intent( pGBox3, GMessageService.class));
    }
    
	/////////////////////////////////////////////////
	//image pick from album or camera
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results with data are handled; cancelled or empty results never reach
		// the engine.
		Log.w("onActivityResult","requestCode="+requestCode + " resultCode="+ resultCode);
		if( resultCode == RESULT_OK)
		{
			super.onActivityResult(requestCode, resultCode, data);
			if(data == null)
				return;
			Bitmap bmp = null;
			// Request code 1 comes from the gallery and is decoded from the content URI; request
			// code 0 comes from the camera and holds a bitmap in the data extra.
			if( requestCode > 0)
			{
				Uri uri = data.getData();
				try {
					ContentResolver cr = this.getContentResolver();
					InputStream in = cr.openInputStream(uri);
					bmp = BitmapFactory.decodeStream(in);
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
			else
			{
				Bundle extras = data.getExtras(); 
				bmp = ( Bitmap)extras.get("data");
			}
	        Log.w( "PickImage ret ","bmp width:"+ bmp.getWidth()+", height:"+bmp.getHeight());
	        // The buffer is sized at 4 bytes per pixel; for example, 640x480 gives 1,228,800
	        // bytes.
	        int sz = bmp.getWidth()* bmp.getHeight();
	        sz *= 4;
	        byte[] pixels = new byte[sz];
	        ByteBuffer buf = ByteBuffer.wrap(pixels);
	        buf.order(ByteOrder.nativeOrder());
	        bmp.copyPixelsToBuffer(buf);
	        // Width, height and the raw pixel bytes in native byte order are handed to the engine.
	        GBox3Lib.putTakeImgData( bmp.getWidth(), bmp.getHeight(), pixels);
		}
    }
	
	////////////////////////////////////////////////
	//ali支付
	////////////////////////////////////////////////
	  
	public static final String PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W"
								 + "89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYn"
								 + "kd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC"
								 + "2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";
	/**
	 * Holds the AliPay arguments so they can cross to the main thread in Message.obj.
	 */
	public static class AliPayMessage{
		public final String m_tag;
		public final String m_trno;
		public final String m_info;
		public final String m_privatekey;
		public AliPayMessage(String tag, String trno, String info, String privatekey){
			m_tag = tag;
			m_trno = trno;
			m_info = info;
			m_privatekey = privatekey;
		}
	}
	
	/**
	 * Posts the order to the main thread and always returns 1; the real result arrives later
	 * through SetSignalString.
	 */
	public static int AliPay(String tag, String trno, String info, String privatekey){
    	Message msg = new Message();
    	msg.what = HANDLER_BEGINALIPAY;
    	msg.obj = new AliPayMessage( tag, trno, info, privatekey);
    	handler.sendMessage( msg);
		return 1;
	}

    void StartAliPay( AliPayMessage msg) 
    {    
        try {    
        	String info = ( msg.m_info);
        	Log.i( "AliPay", info);

            // The order info is signed with the caller's private key, and the signature is
            // URL-encoded before it is appended.
            String sign = Rsa.sign( info,  msg.m_privatekey);    
            sign = URLEncoder.encode( sign);    
            // For info a="1", the order becomes a="1"&sign="<encoded signature>"&sign_type="RSA".
            info += "&sign=\"" + sign + "\"&sign_type=\"RSA\"";    
                
            final String orderInfo = info;
            final String tag = msg.m_tag;
            // pay runs on a worker thread, not on the main thread.
            new Thread() {    
                public void run() {    
                	AliPay alipay = new AliPay( GBox3.this, handler);    
                	
                	String resultstr = alipay.pay(orderInfo);
                    
                	Result result = new Result( resultstr);
                	// The result string is checked against the PUBLIC key, and result.ret is
                	// passed to the engine under the caller's tag.
                	result.parseResult( PUBLIC);
                    Log.i("alipay","result = "+result.resultStatus);
                    Log.i("alipay","isSignOk = "+result.isSignOk);
                    
                    GBox3Lib.SetSignalString( tag, result.ret);
                }
            }.start();    
                
        } catch (Exception ex) {    
            ex.printStackTrace();    
            Toast.makeText( this, "remote_call_failed", Toast.LENGTH_SHORT).show(); 
          }    
        }    
	
	////////////////////////////////////////////////
	//battery monity
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		// Converts each battery broadcast into a semicolon-separated string and passes it to the
		// engine as the Battery device parameter.
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals( "android.intent.action.BATTERY_CHANGED")) {
				int status = intent.getIntExtra( "status", 0);
				int health = intent.getIntExtra( "health", 0);
				int level = intent.getIntExtra( "level", 0);
				int scale = intent.getIntExtra( "scale", 0);
				int plugged = intent.getIntExtra( "plugged", 0);
				int voltage = intent.getIntExtra( "voltage", 0);
				int temperature = intent.getIntExtra( "temperature", 0);
	            // The level is scaled to a percentage unless the scale is already 100 or is 0 or
	            // 1; for example, level 45 with scale 50 gives 90.
	            int per = level;
	            if( scale != 100 && scale > 1) 
	            {
	            	per = level * 100 / scale; 
	            }

	            // map the system battery status to the engine's status code
	            int gst = 0;
	            // Discharging and not-charging both map to 1, charging to 2 and full to 3; any
	            // other status leaves 0.
	            switch( status){
	            case BatteryManager.BATTERY_STATUS_CHARGING:
	            	gst = 2;
	            	break;
	            case BatteryManager.BATTERY_STATUS_DISCHARGING:
	            	gst = 1;
	            	break;
	            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
	            	gst = 1;
	            	break;
	            case BatteryManager.BATTERY_STATUS_FULL:
	            	gst = 3;
	            	break;
	            }
	            
	            // The result looks like status=2;level=90;plugged=1;voltage=4100;temperature=300.
	            String sx = "status=" + gst + ";level=" + per + ";plugged=" + plugged
							+ ";voltage=" + voltage + ";temperature=" + temperature;
				GBox3Lib.PutDeviceParam( "Battery", 1,  sx);
			}
		}

	};
	
	/**
	 * Monitoring is turned on and off through PostMsg with code 50 and the flag in arg1; a value
	 * above 0 registers the receiver and anything else unregisters it.
	 */
	public void MonitorBattery( int ismon){
		if( ismon > 0){
			IntentFilter filter = new IntentFilter();
			filter.addAction( "android.intent.action.BATTERY_CHANGED");
			registerReceiver( mBroadcastReceiver, filter);
		}else{
			unregisterReceiver( mBroadcastReceiver);
		}
	}
	
	
	////////////////////////////////////////////////
	//sensor monity 
	public SensorManager sensorManager = null;
	/**
	 * One listener shared by every registered sensor; it passes each reading to the engine under a
	 * name chosen by sensor type.
	 */
	private final SensorEventListener selistener = new SensorEventListener()
	{
		public void onSensorChanged( SensorEvent event)
		{
			float a,b,c;
			// Missing axes read as 0, so a light sensor reporting 120 produces v3(120.0,0.0,0.0).
			a = event.values[0];
			b = event.values.length > 1 ? event.values[1] : 0;
			c = event.values.length > 2 ? event.values[2] : 0;
			String s = "v3(" + a + "," + b + "," +c +")";
			switch( event.sensor.getType())
			{
			case Sensor.TYPE_ACCELEROMETER:
				GBox3Lib.PutDeviceParam( "Accelerometer", 0,  s);
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				GBox3Lib.PutDeviceParam( "Magnetic", 0,  s);
				break;
			case Sensor.TYPE_ORIENTATION:
				GBox3Lib.PutDeviceParam( "Orientation", 0,  s);
				break;
			case Sensor.TYPE_GYROSCOPE:
				GBox3Lib.PutDeviceParam( "Gyroscope", 0,  s);
				break;
			case Sensor.TYPE_LIGHT:
				GBox3Lib.PutDeviceParam( "Light", 0,  s);
				break;
			// Temperature readings are only logged and never sent to the engine.
			case Sensor.TYPE_TEMPERATURE:
				Log.i( "gbox3", "\u6e29\u5ea6\u8a08:"+ a);
				break;
			case Sensor.TYPE_PROXIMITY:
				GBox3Lib.PutDeviceParam( "Proximity", 0,  s);
				break;
			case Sensor.TYPE_GRAVITY:
				GBox3Lib.PutDeviceParam( "Gravity", 0,  s);
				break;
			case Sensor.TYPE_LINEAR_ACCELERATION:
				GBox3Lib.PutDeviceParam( "LinearAcc", 0,  s);
				break;
			case Sensor.TYPE_ROTATION_VECTOR:
				GBox3Lib.PutDeviceParam( "RotVector", 0,  s);
				break;
			// Sensor types not listed are logged with their type number and name and are not sent
			// on.
			default:
				Log.w( "unkown se type:", "S:"+ event.sensor.getType() +" " +event.sensor.getName() +":" + s);
			}
		}

		public void onAccuracyChanged( Sensor sensor, int accuracy)
		{
		}
	};
	
}
