/*
 * Runs one OAuth token request in the background and leaves the outcome in public fields for the
 * onPostExecute that each subclass must supply. Each constructor sets exactly one of the two
 * requests, either authorization-code or refresh. doInBackground executes whichever is set, copies
 * the token data on success and sets isSuccess.
 */
package jp.rallerel.logic.common.mail;

import android.net.Uri;
import android.os.AsyncTask;

import com.google.api.client.auth.oauth2.AuthorizationCodeTokenRequest;
import com.google.api.client.auth.oauth2.RefreshTokenRequest;
import com.google.api.client.auth.oauth2.TokenResponse;

import java.io.IOException;

public abstract class OAuthGetTokenRequest extends AsyncTask<Uri.Builder, Void, String> {

	public Long expirationTime = Long.valueOf(0);
	public String refreshToken = null;
	public TokenResponse tResp;
	public String tokenValue;
	public Boolean isSuccess = false;

	private AuthorizationCodeTokenRequest tokenUrlAuthorization;
	private RefreshTokenRequest tokenUrlRefresh;
	
	public OAuthGetTokenRequest(AuthorizationCodeTokenRequest _tokenUrlAuthorization)
	{
		tokenUrlAuthorization = _tokenUrlAuthorization;
		tokenUrlRefresh = null;
	}
	
	public OAuthGetTokenRequest(RefreshTokenRequest _tokenUrlRefresh)
	{
		tokenUrlAuthorization = null;
		tokenUrlRefresh = _tokenUrlRefresh;
	}
	
	@Override
	protected String doInBackground(Uri.Builder... params) {

    	tResp = null;

		isSuccess = false;
		
		// Any exception is caught and printed while isSuccess is still false, so that flag is the
		// only sign of failure. The task result is always null.
		try {
			
			if(tokenUrlAuthorization != null)
				tResp = tokenUrlAuthorization.execute();
			if(tokenUrlRefresh != null)
				tResp = tokenUrlRefresh.execute();		

			if(tResp != null)
            {
				// Copies the token fields out before finally clears tResp. A response without a
				// refresh token leaves refreshToken as an empty string rather than null.
				tokenValue = tResp.getAccessToken();
				expirationTime = tResp.getExpiresInSeconds();

				// OAuthのリフレッシュトークン取得
				refreshToken = this.tResp.getRefreshToken() == null ? "" : this.tResp.getRefreshToken();
				isSuccess = true;
            }

		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		finally{
			tResp = null;
		}
		
		return null;
	}

	@Override
	public abstract void onPostExecute(String result);
}
