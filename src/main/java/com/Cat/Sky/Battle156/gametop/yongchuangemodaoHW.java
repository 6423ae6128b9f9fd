/*
 * Activity that hosts the Cocos2d-x game view and connects native game code to payment and ad
 * libraries. On creation it stores itself in the static instance, starts the payment and ad
 * libraries, and tells native code whether music is on, using 100 or 101. Native code asks for
 * actions by calling testFunWithInt with a request code. Charge codes record themselves in m
 * before starting a payment. When the payment callback reports id 1, m is sent back to native code
 * on the GL thread.
 */
package com.Cat.Sky.Battle156.gametop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.telrelix.PaymentSdkV2.PaymentCb;
import com.telrelix.PaymentSdkV2.PaymentJoy;
import com.telrelix.PaymentSdkV2.PaymentParam;
import com.ltad.core.Adunion;
import com.surprise.pluginSdk.utils.Util_PostLog;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class yongchuangemodaoHW extends Cocos2dxActivity implements PaymentCb{
	
	/**
	 * Set in onCreate; the static methods below dereference it, so they need the activity to exist
	 * first.
	 */
	public static yongchuangemodaoHW instance;
	public static native void callCplusMethod(int rtn_type);	
	/**
	 * Holds the request code of the last charge started; a second charge before the first result
	 * arrives overwrites it, and PaymentResult then echoes the newer code.
	 */
	public static int m;
	static {
		 // Must run before any native method such as callCplusMethod is invoked.
		 System.loadLibrary("cocos2dcpp");
	} 

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState );
		instance = this;
		
		PaymentJoy.onCreate(instance);
		Adunion.getInstance(instance).showBannerAd(7);
		boolean isOn = PaymentJoy.isMusicon();
		// Native code receives 100 when music is on and 101 when it is off.
		if (isOn) {
			callCplusMethod(100);
		} else {
			callCplusMethod(101);
		}
		PaymentJoy.getInstance(this).isHasMoreGame();
		// Reset so a payment result arriving before any charge echoes 0 to native code.
		m=0;
		Util_PostLog.postStatisLog(this);
		
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
	    Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
	    // Asks for RGB565 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
	    glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

	    return glSurfaceView;
	}
	
	
	public static void testFunWithInt(final int requestCode) {
		 
		// Dialogs and SDK calls are posted to the main looper, so this method can be called from
		// any thread. It needs instance, so it must not be called before onCreate.
	      // run the requested action on the UI thread
	      new Handler(Looper.getMainLooper()).post(new Runnable() {  
	          @Override  
	          public void run() {
				// Codes with no case, such as 9, 10, 15 or 16, fall to default and do nothing.
				switch (requestCode) {
				case 0:
					PaymentJoy.getInstance(instance).preExitGame(instance, new Runnable() {
			    		public void run() {
			    		}
			    	});
					break;
				case 1:
					new AlertDialog.Builder(instance)
					.setTitle("prompt").setMessage("Lack of gold COINS")
					.setNeutralButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
					break;
				case 2:
					Adunion.getInstance(instance).showInterstitialAd("gamestart");
					break;
					
				case 3:
					Adunion.getInstance(instance).showInterstitialAd("gamepause");
					break;
				case 4:
					Adunion.getInstance(instance).showInterstitialAd("gamegift");
					break;
				case 5:
					Adunion.getInstance(instance).showInterstitialAd("gameexit");
					break;
					
				case 6:
					boolean isHasMoreGame = PaymentJoy.getInstance(instance).isHasMoreGame();
					if(isHasMoreGame){
						PaymentJoy.getInstance(instance).preEntryMenu(instance);
					}
					break;

				case 7:
					PaymentJoy.getInstance(instance).preEntryShare(instance,
							"Cat Sky Battle", "content", "", null);
					break;
					
				case 8:
											
					Adunion.getInstance(instance).linkTo("gamescore");
					break;
					
					
				case 11:
					// Charge codes map in order to PaymentParam values: 11→1, 12→2, 13→3, 14→4,
					// 17→5, 18→6; m is set before startCharge so the callback sees it.
					m=11;
					PaymentParam param = new PaymentParam(1);
					PaymentJoy.getInstance(instance).startCharge(param);
					break;
				
				case 12:
					m=12;
					param = new PaymentParam(2);
					PaymentJoy.getInstance(instance).startCharge(param);
					break;
				case 13:
					m=13;
					param = new PaymentParam(3);
					PaymentJoy.getInstance(instance).startCharge(param);
					break;
				case 14:
					m=14;
					param = new PaymentParam(4);
					PaymentJoy.getInstance(instance).startCharge(param);
					break;
				case 17:
					m=17;
					param = new PaymentParam(5);
					PaymentJoy.getInstance(instance).startCharge(param);
					break;
				case 18:
					m=18;
					param = new PaymentParam(6);
					PaymentJoy.getInstance(instance).startCharge(param);
					break;
				
				
				default:
					break;
				}
	        }
		  });
	}

	@Override
	public void PaymentResult(int id, String[] msg) {
		// Only id 1 reaches native code; any other id is ignored.
		if(1== id){
			// queueEvent runs the native call on the GL rendering thread rather than on the thread
			// delivering the callback.
			Cocos2dxGLSurfaceView.getInstance()
			.queueEvent(new Runnable() {

				@Override
				public void run() {
					callCplusMethod(m);
				}
			});
		}
	}
	
}
