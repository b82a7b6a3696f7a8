/*
 * Wraps the Facebook SDK for a tap game. It covers login with read or publish permission, sharing
 * a score or rank link or a photo, app invites, posting and reading scores, and loading the app's
 * score list. All work goes through one lazily created instance, which holds shared state read by
 * the getters: the current user's id and name, the last scores response, its flattened string form
 * and the directory for cached profile pictures. Graph calls run asynchronously, and each callback
 * only updates these fields. init must run first so that pictures are saved under the app's files
 * directory. The getters only return data after the matching request has completed.
 */
package com.galmeria.addone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.zplay.android.common.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FBTools {

	/**
	 * Created on the first getInstance call; every later call returns the same object.
	 */
	private static FBTools instance = null;
	private static final String READ_PERMISSIONS="user_friends";
	private static final String LOGIN_PERMISSIONS = "publish_actions";
	/**
	 * Created at construction and replaced again in init, so a manager fetched before init is not
	 * the one held afterwards.
	 */
	private CallbackManager callbackManager =  CallbackManager.Factory.create();
	private AppInviteDialog appInviteDialog;
	private String userscore = "0";
	/**
	 * Stays empty until init runs; getHttpBitmap builds cached picture paths from it.
	 */
	private String SavePath = "";
	public static FBTools getInstance() {
		if (instance == null) {
			instance = new FBTools();
		}
		return instance;
	}

	public void init(Context context)
	{
		// Initialize the SDK before executing any other operations,
		// especially, if you're using Facebook UI elements.
		FacebookSdk.sdkInitialize(context.getApplicationContext());
		SavePath = context.getApplicationContext().getFilesDir().getAbsolutePath();
		
		// Swaps in a fresh manager, so the Activity should fetch getCallbackManager after this
		// call.
		callbackManager =  CallbackManager.Factory.create();
	}

	public void FBLogInWithPubilshPermissions(Activity mActivity)
	{
		LoginManager.getInstance().logInWithPublishPermissions(mActivity, Arrays.asList(LOGIN_PERMISSIONS));
	}
	
	

	public void FBLogInWithReadPermissions(Activity mActivity)
	{
		LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList(READ_PERMISSIONS));
	}

	
	public void FBLogout(Activity mActivity)
	{
		LoginManager.getInstance().logOut();
		// Once logged out, the SDK is asked to refresh the current token in the background.
		AccessToken.refreshCurrentAccessTokenAsync();
	}
	
	// Returns true while an access token is present.
	public boolean isLogout(Activity mActivity)
	{
		// Any exception from the SDK is treated the same as having no token.
		try 
		{
			return AccessToken.getCurrentAccessToken() != null;
		} 
		catch (Exception e) 
		{
		}
		return false;
	}
	
	public void shareScore(ShareDialog shareDialog, String score, String picPath)
	{
		try 
		{
			ShareLinkContent content = new ShareLinkContent.Builder()
			.setContentTitle("Tap me +1")//中间文字
			.setContentDescription("I just broke a new record!" + score + "!\nCome and check it out!")//底文字
			.setContentUrl(Uri.parse("http://ads.gamestudio.example/interface/clickmefb.php"))
			.setImageUrl(Uri.parse("http://cdn.gamestudio.example/tapme_256.png"))
			.build();
						
			// When the dialog can't show link content, nothing is shared and the caller is not
			// told.
			if (shareDialog.canShow(content,ShareDialog.Mode.AUTOMATIC)) 
			{
				shareDialog.show(content);
			}			
		}
		catch (Exception e) {
		}
	}
	
	public void shareMake(ShareDialog shareDialog, String score, String picPath)
	{
		try {
			// The picture is read from picPath by the shared helper and shared as a bitmap, not as
			// a link.
			Bitmap bp = Utils.getBitmapInputStream(picPath);
			SharePhoto photo = new SharePhoto.Builder()
			.setBitmap(bp)
			.build();
			SharePhotoContent shareContent = new SharePhotoContent.Builder()
			.addPhoto(photo)
			.build();
			if (shareDialog.canShow(shareContent, ShareDialog.Mode.AUTOMATIC)) {
				shareDialog.show(shareContent);
			} else {
				// Only when the dialog can't show the photo is it posted here, and shareCallback
				// receives the result of this ShareApi call.
				ShareApi.share(shareContent, shareCallback);
			}
		}catch (Exception e) {
		}
		
	}
	
	/**
	 * Only the ShareApi fallback in shareMake reports here; dialog shares are not routed through
	 * it.
	 */
	private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
		@Override
		public void onCancel() {
			Log.d("HelloFacebook", "Canceled");
		}

		@Override
		public void onError(FacebookException error) {
			Log.d("HelloFacebook", String.format("Error: %s", error.toString()));
			error.getMessage();
		}
		@Override
		public void onSuccess(Sharer.Result result) {
			Log.d("HelloFacebook", "Success!");

			if (result.getPostId() != null) {
				result.getPostId();
			}
		}
	};

	public void shareRank(ShareDialog shareDialog, String rank, String picPath)
	{
		try {
			ShareLinkContent content = new ShareLinkContent.Builder()
			.setContentTitle("Tap me +1")
			.setContentDescription("I just ranked No.  " + rank + "!\nCome and Beat me!")	
			.setContentUrl(Uri.parse("http://ads.gamestudio.example/interface/clickmefb.php"))
			.setImageUrl(Uri.parse("http://cdn.gamestudio.example/tapme_256.png"))
			.build();
					
			if (shareDialog.canShow(content,ShareDialog.Mode.AUTOMATIC)) 
			{
				shareDialog.show(content);	
			}
		}catch (Exception e) {
		}
	}
	
	public void inviteFriends(Activity mActivity, String strAppLinkUrl, String strImagUrl) 
	{
	   // If the invite dialog can't be shown, the call does nothing.
	   if (AppInviteDialog.canShow()) 
	   {
	       AppInviteContent content = new AppInviteContent.Builder().setApplinkUrl(strAppLinkUrl).setPreviewImageUrl(strImagUrl).build();
	       AppInviteDialog.show(mActivity, content);
	   }
	}
	
	public void FBRequests(Activity mActivity, final String strRequest, String strPermission) {
		boolean bPermissionAllow = false;

		// An empty permission string means the request needs no permission check.
		bPermissionAllow = (strPermission.length() == 0);

		if (bPermissionAllow == false) {
			if (hasPermission(strPermission)) {
				bPermissionAllow = true;
			}
		}

		if (bPermissionAllow == true) {
			FBGraphPathRequest(mActivity, strRequest, strPermission);
		} else {

			// When the permission is missing, only a read-permission login starts and no request
			// is sent; the caller has to call again once login is done.
			LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList(strPermission));
		}
	}

	public boolean hasPermission(String strPermission) {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// With no token, this returns false whatever permission is asked for.
		if (accessToken != null && accessToken.getPermissions().contains(strPermission)) {
			return true;
		} else {
			return false;
		}
	}

	public void FBGraphPathRequest(Activity mActivity, final String strGraphPath, final String strPermission) 
	{
		// A successful response is parsed into userInfo, replacing the previous user, and a
		// download of that user's profile picture starts.
		GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), strGraphPath, new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				FacebookRequestError error = response.getError();

				if (error != null) {
					Log.i(error.toString(), strGraphPath);
				} else {
					if (response != null) {
						try {
							JSONObject jsonObject = response.getJSONObject();
							
							String strResponse = jsonObject.toString();
							userInfo = getUserInfo(strResponse);
							getheadimg(userInfo.get("id"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});

		request.executeAsync(); 
	}
	
	public void getheadimg(final String userid)
	{
		// Each call starts its own thread, so the network read in getHttpBitmap stays off the
		// caller's thread.
		new Thread(new Runnable(){
			@Override
			public void run() 
			{
				String url = String.format("https://graph.facebook.com/%s/picture?width=58&height=58", userid);
				getHttpBitmap(url, userid);
			}
		}).start();
	}
	
	public void getHttpBitmap(String url, String userid)
	{
		// The cache file is named after the user id, for example SavePath + "/42.png" for id "42".
		// An existing file skips the download, so each id is fetched once until the file is
		// removed.
		String headname = SavePath + "/" + userid + ".png";
		File f = new File(headname);
		if(f.exists())
		{
			return ;
		}
		
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}									
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			// A connect timeout of zero means the connect waits without a limit.
			conn.setConnectTimeout(0);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			// A body that is no image decodes to null, and nothing is saved for it.
			if (bitmap != null) {
				saveBitmap(headname, bitmap);
			}
			is.close();
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}							
	}
	

	
	/**
	 * The file is never overwritten: if it exists, the bitmap is dropped.
	 */
	public void saveBitmap(String bitName, Bitmap mBitmap) {
		  File f = new File(bitName);
		  if(f.exists())
		  {
			  return ;
		  }
		  
		  try {
		   FileOutputStream out = new FileOutputStream(f);		   
		   // PNG is lossless, so Android ignores the quality value 90 here.
		   mBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
		   out.flush();
		   out.close();
		  } catch (FileNotFoundException e) {
		   e.printStackTrace();
		  } catch (IOException e) {
		   e.printStackTrace();
		  } 
		 }
	
	
	/**
	 * Returns a map with "id" and "name". If "name" is missing it holds only "id", and invalid
	 * JSON gives an empty map.
	 */
	public Map<String, String> getUserInfo(String json)
	{
		Map<String, String> userInfo = new HashMap<String, String>();		
		try 
		{
			JSONObject jsonObject = new JSONObject(json);
			String id = jsonObject.getString("id");
			userInfo.put("id", id);
			
			String name = jsonObject.getString("name");
			userInfo.put("name", name);
		}catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return userInfo;
	}
	
	/**
	 * Each entry in "data" needs a "user" object with "name" and "id", plus a "score". Every id
	 * also starts a picture download. A JSONException ends the loop and returns the entries parsed
	 * so far.
	 */
	public List<Map<String, String>> getFriendInfo(String json)
	{ 
		List<Map<String, String>> friendInfo = new ArrayList<Map<String, String>>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray data = jsonObject.getJSONArray("data");
			
			for (int i = 0; i < data.length(); i++) 
			{
				Map<String, String> map = new HashMap<String, String>();
				JSONObject friend = data.getJSONObject(i);

				JSONObject user = friend.getJSONObject("user");
				
				String name = user.getString("name");
				map.put("name", name);
				
				String id = user.getString("id");
				getheadimg(id);
				map.put("id", id);
				
				// Points to a 254x254 picture, larger than the 58x58 one cached on disk.
				String iconurl = getUserHeadIconURL(id, "254", "254");
				
				map.put("iconURL", iconurl);
				
				String score = friend.getString("score");
				map.put("score", score);
				

				
				friendInfo.add(map);				
			}
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return friendInfo;
	}
	/**
	 * Holds the last successful scores response; getRankingIndex reads it and both loaders write
	 * it.
	 */
	private JSONObject userlistInfo;
	/**
	 * Stays null until getFriendlist first runs, which only happens after loadRankData succeeds.
	 */
	private String userlist;
	/**
	 * Flattens the scores into "name,id,score" records joined by "*". For example, entries x/1/50
	 * and y/2/30 give "x,1,50*y,2,30", and an empty "data" gives "". If parsing fails partway, the
	 * partial string stays.
	 */
	public void getFriendlist(String json)
	{
		try {
			userlist = "";
			JSONObject jsonObject = new JSONObject(json);
			JSONArray data = jsonObject.getJSONArray("data");
			
			for (int i = 0; i < data.length(); i++) 
			{
				JSONObject friend = data.getJSONObject(i);

				JSONObject user = friend.getJSONObject("user");
				String name = user.getString("name");
				userlist += name + ",";
				
				String id = user.getString("id");
				userlist += id + ",";
				
				getheadimg(id);
				
				String score = friend.getString("score");
				// Only the last record gets no trailing "*".
				if ((i+1) < data.length())
				{
					userlist += score+"*";
				}
				else
					userlist += score;
				
				
			}
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	public int getRankingIndex()
	{
		// Returns the 1-based position of the current user in the cached scores list, ordered as
		// the server sent it; before any list has arrived or with an empty list it returns 1, and
		// when the user is absent it returns the list length.
		int rank = 1;
		try
		{			
			String userid = getUserId();
			JSONArray data = (userlistInfo != null) ? userlistInfo.getJSONArray("data") : new JSONArray();
			
			for (int i = 0; i < data.length(); i++)  
			{
				JSONObject friend = data.getJSONObject(i);
				JSONObject user = friend.getJSONObject("user");
				String id = user.getString("id");
				// Rank is set before the id test, so a match at index 2 breaks with rank 3.
				rank  = i + 1;
				if(id.equals(userid))
				{
					break;
				}
			}
			
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return rank;
	}

	private Map<String, String> userInfo;

	/**
	 * Returns null until a graph request has filled userInfo; the declared exception is never
	 * thrown from here.
	 */
	public String getUserId() throws JSONException {
		String stringid = null;
		try {
			if (userInfo != null) {
				stringid = userInfo.get("id");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringid;
	}

	/**
	 * Returns "" when no user is loaded, but null if the loaded map has no "name".
	 */
	public String getUserName() {
		String stringname = "";
		if (userInfo != null) {
			stringname = userInfo.get("name");
		}
		return stringname;
	}
	
	
	public String getUserHeadIconURL(String id, String width, String height)
	{
		return String.format("https://graph.facebook.com/%s/picture?width=%s&height=%s", id, width, height);
	}
	
	public void postScore(Activity mActivity, String score)
	{
		Bundle params = new Bundle();
		// The score goes as the "score" form field of a POST to /me/scores; only the error lookup
		// runs on the response.
		params.putString("score", "" + score);
		new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/scores", params, HttpMethod.POST, new GraphRequest.Callback() 
		{
		    @Override
		    public void onCompleted(GraphResponse response) {
		    	response.getError();
		    }
		}).executeAsync();
	}
	
	public void getScore(Activity mActivity)
	{
		Bundle params = new Bundle();
		// Sends a GET to /me/scores with no parameters; nothing stores the response.
		new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/scores", params, HttpMethod.GET, new GraphRequest.Callback() 
		{
		    @Override
		    public void onCompleted(GraphResponse response) {
		    	response.getError();
		    }
		}).executeAsync();
	}
	
	public void loadRankData(final Activity mActivity)
	{
		// The path is the app id string resource followed by "/scores", for example "123/scores"
		// for app id "123".
		String strGraphPath = String.format( mActivity.getResources().getString(R.string.fbapp_id) + "/scores" );
		
		GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), strGraphPath, 
				null, HttpMethod.GET, new GraphRequest.Callback() 
		{
		    @Override
		    public void onCompleted(GraphResponse response) {
		    	
		    	FacebookRequestError error = response.getError();
				if (error == null) 
				{
					// Only a response without an error replaces the cached JSON and rebuilds
					// userlist; after an error, both keep their previous values.
					userlistInfo = response.getJSONObject();
					
					getFriendlist(response.getJSONObject().toString());
				}
		    }
		});

		request.executeAsync(); 
	}

	public String loadUserRankData()
	{
		// Returns null before the first successful loadRankData.
		return userlist;
	}
	
	public JSONObject loadUserRankData(final Activity mActivity)
	{
		String strGraphPath = String.format( mActivity.getResources().getString(R.string.fbapp_id) + "/scores" );
		GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), strGraphPath, 
				null, HttpMethod.GET, new GraphRequest.Callback() 
		{
		    @Override
		    public void onCompleted(GraphResponse response) {
		    	
		    	FacebookRequestError error = response.getError();
				if (error == null) 
				{
					userlistInfo = response.getJSONObject();
				}
		    }
		});
		
		request.executeAsync(); 
		// The request is asynchronous, so this returns the cache from before the call (null the
		// first time); the new result only shows up on later calls or via getRankingIndex.
		return userlistInfo;
	}
	
	public CallbackManager getCallbackManager()
	{
		return callbackManager;
	}
	/**
	 * The Activity's onActivityResult should pass through here with the manager from
	 * getCallbackManager so that the SDK can deliver login and dialog results.
	 */
	public void onActResult(CallbackManager callback, int requestCode, int resultCode, Intent data)
	{
		callback.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * With allowNoToken false, a publish-permission login starts when there is no token or
	 * publish_actions isn't granted; with true, nothing happens.
	 */
	private void performPublish(Activity mActivity, boolean allowNoToken)
	{
	    if (!allowNoToken) 
	    { 
	        AccessToken accessToken = AccessToken.getCurrentAccessToken();
	        if (accessToken == null || !hasPermission(LOGIN_PERMISSIONS)) 
	        {
	            LoginManager.getInstance().logInWithPublishPermissions(mActivity, Arrays.asList(LOGIN_PERMISSIONS));
	        }
	    }
	}	
}
