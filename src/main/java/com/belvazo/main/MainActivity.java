/*
 * Runs a demo screen that drives the BelvaZoCore singleton. onCreate points every button at
 * onClick, starts initialization and registers a switch-account listener. Each SDK call gets an
 * anonymous SQResultListener: onSuccess receives a Bundle, and onFailture receives an error code
 * and a message, which the listeners here mostly report in a Toast. Two fields hold shared state:
 * isInitSuccess, which the init callback sets, and config, which the app-config button fills. The
 * back key and this activity's own startActivity, getResources and getClassLoader calls also pass
 * through BelvaZoCore.
 */
package com.belvazo.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.sdk.jrtt.R;
import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.SQAppConfig;
import com.belvazo.msdk.api.SQResultListener;

import java.util.HashMap;

/**
 * Demo main screen: each button triggers one BelvaZoCore call, and lifecycle, result, intent and
 * permission callbacks are all forwarded to it.
 */
public class MainActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Stays null until the app-config button is pressed in onClick, and is overwritten on each
	 * press.
	 */
	private SQAppConfig config;
	
	/**
	 * Passed unchanged to BelvaZoCore.init in onCreate.
	 */
	private String appkey = "YOUR_APP_KEY";
	
	/**
	 * Only the init onSuccess callback assigns this, setting it to true, so a failed init leaves
	 * it false.
	 */
	private boolean isInitSuccess = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.sy37_demo_main);
		// All thirteen buttons share this activity as their listener, so onClick tells them apart
		// by view id.
		findViewById(R.id.loginBtn).setOnClickListener(this);
		findViewById(R.id.changeAccountBtn).setOnClickListener(this);
		findViewById(R.id.payBtn).setOnClickListener(this);
		findViewById(R.id.submitDataBtn).setOnClickListener(this);
		findViewById(R.id.submitStatisticsInfo).setOnClickListener(this);
		findViewById(R.id.logoutBtn).setOnClickListener(this);
		findViewById(R.id.getappconfigBtn).setOnClickListener(this);
		
		findViewById(R.id.action_fort).setOnClickListener(this);
		findViewById(R.id.action_chapter).setOnClickListener(this);
		findViewById(R.id.action_barrack).setOnClickListener(this);
		findViewById(R.id.action_soldier).setOnClickListener(this);
		findViewById(R.id.action_kill).setOnClickListener(this);
		findViewById(R.id.action_monster).setOnClickListener(this);
		
		//初始化sdk，必须在在主Activity中调用
		BelvaZoCore.getInstance().init(MainActivity.this, appkey, new SQResultListener() {

			@Override
			public void onSuccess(Bundle data) {
				// Success and failure both end in a Toast, and this flag is the only lasting
				// record that init succeeded.
				isInitSuccess = true;
				Toast.makeText(MainActivity.this, "初始化完成", Toast.LENGTH_SHORT).show();
				
			}

			@Override
			public void onFailture(int error, String msg) {
				// The error code and message are dropped, and only a generic failure Toast is
				// shown.
				Toast.makeText(MainActivity.this, "初始化失败", Toast.LENGTH_SHORT).show();
				
			}
			
		});
		
		//设置切换帐号监听接口，切换帐号有成功和失败回调接口，建议必须在主Activity中调用
		BelvaZoCore.getInstance().setSwitchAccountListener(new SQResultListener() {
			
			@Override
			public void onSuccess(Bundle bundle) {
							
				// Bundle.getString returns null for a missing key, and string concatenation then
				// shows the text null in the Toast instead of failing.
				String token = bundle.getString("token");
				String userid = bundle.getString("userid");
				String gameid = bundle.getString("gid");
				String partner = bundle.getString("pid");
				String username = bundle.getString("username");
				Toast.makeText(MainActivity.this, "悬浮窗切换账号成功:\n token:"+token+
													"\n userid:"+userid+
													"\n username:"+username+
													"\n gid:"+gameid+
													"\n pid:"+partner
													, Toast.LENGTH_LONG).show();
				
			}
			
			@Override
			public void onFailture(int error, String msg) {
				// Prints the message to standard output as well as showing it, and ignores the
				// error code.
				System.out.println(msg);
				Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	@Override
	protected void onResume() {
		// In each lifecycle forward super runs first, so BelvaZoCore hears of the transition after
		// the platform has handled it.
		super.onResume();
		BelvaZoCore.getInstance().onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		BelvaZoCore.getInstance().onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		BelvaZoCore.getInstance().onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BelvaZoCore.getInstance().onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results and permission grants reach BelvaZoCore after super, with the same arguments.
		BelvaZoCore.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		BelvaZoCore.getInstance().onNewIntent(intent);
	}

	@Override
	public void onClick(View v) {
	    
		// The case labels use R.id fields, so those ids must be compile-time constants for this
		// switch to compile.
		switch (v.getId()) {

		case R.id.loginBtn:
			//调用登陆接口
			BelvaZoCore.getInstance().login(MainActivity.this, new SQResultListener() {
				
				@Override
				public void onSuccess(Bundle bundle) {
									
					// Reads the same five Bundle keys as the switch-account listener, so both
					// login paths report identically.
					String token = bundle.getString("token");
					String userid = bundle.getString("userid");
					String gameid = bundle.getString("gid");
					String partner = bundle.getString("pid");
					String username = bundle.getString("username");
					Toast.makeText(MainActivity.this, "登陆成功:\n token:"+token+
														"\n userid:"+userid+
														"\n username:"+username+
														"\n gid:"+gameid+
														"\n pid:"+partner
														, Toast.LENGTH_LONG).show();
					
				}
				
				@Override
				public void onFailture(int error, String msg) {
					System.out.println(msg);
					Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
				}
			});
			break;
			
		case R.id.changeAccountBtn:
			//调用切换账号接口
			BelvaZoCore.getInstance().changeAccount(MainActivity.this, new SQResultListener() {

				@Override
				public void onSuccess(Bundle bundle) {
									
					String token = bundle.getString("token");
					String userid = bundle.getString("userid");
					String gameid = bundle.getString("gid");
					String partner = bundle.getString("pid");
					String username = bundle.getString("username");
					// Only the Toast prefix differs from the switch-account listener's, which
					// separates a change the user starts here from one started from the floating
					// window.
					Toast.makeText(MainActivity.this, "主动切换账号成功:\n token:"+token+
														"\n userid:"+userid+
														"\n username:"+username+
														"\n gid:"+gameid+
														"\n pid:"+partner
														, Toast.LENGTH_LONG).show();
				}
				
				@Override
				public void onFailture(int error, String msg) {
					System.out.println(msg);
					Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
				}
			});
			break;
		
		case R.id.payBtn://开始支付
			
			// Arguments are positional and named by the trailing comments. Level and quantity are
			// both int, so swapping them would still compile and must be avoided.
			BelvaZoCore.getInstance().pay(MainActivity.this,
					"2011213",//订单号
					"一堆金币",//商品详细介绍
					"金币",//商品描述
					"S001",//游戏区服id
					"铁马金戈",//区服名字
					"CP扩展字段",//CP扩展字段
					"RID0001",//游戏角色id
					"路人甲",//游戏角色名字
					1,//游戏角色等级
					10.0f,//商品金额
					10,//商品数量
					new SQResultListener(){

						@Override
						public void onSuccess(Bundle arg0) {
							// onSuccess only means the request was started. The Toast says the
							// server decides the real payment result, so no order state changes
							// here.
							Toast.makeText(MainActivity.this, "成功发起充值请求(充值结果以服务端为准)", Toast.LENGTH_LONG).show();
						}

						@Override
						public void onFailture(int arg0, String arg1) {
							// Only the message is shown, and the error code in arg0 is ignored.
							Toast.makeText(MainActivity.this, arg1, Toast.LENGTH_LONG).show();
						}
						
					});
			break;
		case R.id.getappconfigBtn:
			//获取SQAppConfig实例
			config = BelvaZoCore.getInstance().getAppConfig();
			// For example, with gameid 1, partner 2 and refer x, the Toast reads gid:1, pid:2 and
			// refer:x on three lines, and the first line ends in a space.
			StringBuilder sb = new StringBuilder();
			sb.append("gid:");
			sb.append(config.getGameid());
			sb.append(" \n");
			sb.append("pid:");
			sb.append(config.getPartner());
			sb.append("\n");
			sb.append("refer:");
			sb.append(config.getRefer());
			Toast.makeText(MainActivity.this, sb.toString(), Toast.LENGTH_LONG).show();
			break;
		case R.id.submitDataBtn://主动上传user data
			// Holds eight string entries. HashMap keeps no insertion order, so iterating the map
			// passed to submitRoleInfo gives no fixed order.
			HashMap<String, String> extra = new HashMap<String, String>();
			extra.put("serverId", "yourServerId");
			extra.put("serverName", "yourServerName");
			extra.put("roleId", "yourRoleId");
			extra.put("roleName", "yourRoleName");
			extra.put("roleLevel", "yourRoleLevel");
			extra.put("balance", "yourBalance");
			extra.put("partyName", "yourPartyName");
			extra.put("vipLevel", "yourVipLevel");

			BelvaZoCore.getInstance().submitRoleInfo(extra);
			
			break;
			
		case R.id.logoutBtn:
			//CP处理退出逻辑
			
			BelvaZoCore.getInstance().logout(MainActivity.this, new SQResultListener() {

				
				@Override
				public void onSuccess(Bundle arg0) {
					Toast.makeText(MainActivity.this, "登出完成，请处理游戏逻辑(例如清理资源、退出游戏等)", Toast.LENGTH_LONG).show();
					// System.exit ends the process at once, so the onStop and onDestroy forwards
					// to BelvaZoCore never run.
					System.exit(0);
				}
				
				@Override
				public void onFailture(int arg0, String arg1) {
					// A failed or cancelled logout leaves the activity running, and nothing is
					// cleared.
					Toast.makeText(MainActivity.this, "取消登出，则不做退出处理，继续游戏", Toast.LENGTH_LONG).show();
				}
			});
				
			break;
			
		case R.id.action_fort:
		    // Each feature button passes its own fixed key and numeric string with a null last
		    // argument, and none of these values come from game state.
		    BelvaZoCore.getInstance().performFeature(MainActivity.this, "37action_fort", "8", null);
		    break;
		case R.id.action_chapter:
            BelvaZoCore.getInstance().performFeature(MainActivity.this, "37action_chapter", "6", null);
            break;
		case R.id.action_barrack:
            BelvaZoCore.getInstance().performFeature(MainActivity.this, "37action_barrack", "7", null);
            break;
		case R.id.action_soldier:
            BelvaZoCore.getInstance().performFeature(MainActivity.this, "37action_soldier", "5000", null);
            break;
		case R.id.action_kill:
            BelvaZoCore.getInstance().performFeature(MainActivity.this, "37action_kill", "5", null);
            break;
		case R.id.action_monster:
            BelvaZoCore.getInstance().performFeature(MainActivity.this, "37action_monster", "5", null);
            break;
			
		default:
			break;
		}
		
		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only the back key is intercepted. Returning true skips super.onKeyUp, so the platform's
		// default back handling does not close the activity while the exit dialog decides.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BelvaZoCore.getInstance().showExitDailog(MainActivity.this, new SQResultListener() {
				
				@Override
				public void onSuccess(Bundle arg0) {
					// Only a confirmed exit finishes the activity, and because onFailture is
					// empty, declining the dialog keeps it open.
					MainActivity.this.finish();
				}
				
				@Override
				public void onFailture(int arg0, String arg1) {
					
				}
			});
			return true;
		}else{
			return super.onKeyUp(keyCode, event);	
		}
	}
	
	/**
	 * Every resource lookup in this activity, including the layout and ids used in onCreate, goes
	 * through the Resources that BelvaZoCore returns for the platform ones.
	 */
	@Override
	public Resources getResources() {
		return BelvaZoCore.getInstance().getResources(super.getResources());
	}

	/**
	 * Classes loaded through this activity use whatever loader BelvaZoCore returns, given the
	 * platform loader as its base.
	 */
	@Override
	public ClassLoader getClassLoader() {
		return BelvaZoCore.getInstance().getClassLoader(super.getClassLoader());
	}
	
	@Override
	public void startActivity(Intent intent) {
		// BelvaZoCore is called first, so it sees each intent before the system launches the
		// activity.
		BelvaZoCore.getInstance().startActivity(intent);
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Same order as startActivity; the request code reaches BelvaZoCore unchanged.
		BelvaZoCore.getInstance().startActivityForResult(intent, requestCode);
		super.startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		BelvaZoCore.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
