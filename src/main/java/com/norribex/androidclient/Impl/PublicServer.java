/*
 * Posts a protocol-buffer payload over HTTP and returns the response body stream, or null when the
 * status is not 200 or any exception occurs. The caller's flag is sent as the MsgHead header. When
 * LoginDlg.networkUrl is empty, the flag also chooses the path appended to a built-in base
 * address.
 */
package com.norribex.androidclient.Impl;

import com.norribex.androidclient.MultimeterCloud.LoginDlg;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

public class PublicServer {

	public InputStream getPostData(final HttpClient httpClient,final String strProtoBuf,final byte[]  data){
		
		InputStream inputStream = null;
		try{
			String strWeb;
			// A configured address is used as it is, with no path added for the flag.
			if (LoginDlg.networkUrl != null && !LoginDlg.networkUrl.equals("")) {
				strWeb = LoginDlg.networkUrl;
			} else {
				strWeb = "http://cloud-service.example";
				if (strProtoBuf.equals("PLD_MultiMETER_0231")) {
					strWeb += "/multiMeter/save";
				}
				if (strProtoBuf.equals("PLD_MultiMETER_0232")) {
					strWeb += "/multiMeter/manualSave";
				}
				if (strProtoBuf.equals("PLD_OSCILLOMETER_0232")) {
					strWeb += "/waveLog/save";
				}
			}
			HttpPost httpPost = new HttpPost(strWeb);
		    httpPost.setHeader("MsgHead", strProtoBuf);
		    ByteArrayEntity inputEntity = new ByteArrayEntity(data);
		    httpPost.setEntity(inputEntity);
		    // Sets a connection timeout of 120000 ms.
		    httpPost.getParams().setParameter("http.connection.timeout", 120 * 1000);
		    HttpResponse response = httpClient.execute(httpPost);
				// Only a 200 reply yields a stream, and callers treat null as no data.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					inputStream = response.getEntity().getContent();
				} else if (response.getEntity() != null) {
					// Releases the connection for the next request.
					response.getEntity().consumeContent();
				}
		    
		}catch(Exception e){
			
			e.printStackTrace();
		}
		return inputStream;
	}
	
}
