/*
 * Talks to the shop's HTTP web service on the calling thread, lifting StrictMode checks first in
 * each method. getProductInformation returns the raw body for an EAN, and
 * getProductDescriptionLink reads an XML document into a five-field array. sendProductsWithEmail
 * posts the stored cart with an email address, shows the outcome in a dialog and clears the cart
 * on success. The cart comes from SerializeIt, and MYPREFS names the same preferences file, so
 * clearing it here empties that stored cart.
 */
package webservice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.src.crazydealshopapp.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import models.Product;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class WebserviceClient  {

	public final static String MYPREFS ="mySharedPrefs";
	
	public String getProductInformation(String ean) throws IOException{
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy);
	    }
				
		String url = "http://"+"www.webshop.example"+"/webservice2.jsp?ean="+ean;
		// Stays empty when a RuntimeException aborts the request; other I/O failures propagate as
		// IOException.
		String result = "";
		  try {
              HttpClient client = new DefaultHttpClient();
              HttpGet get = new HttpGet(url);
              HttpResponse responseGet = client.execute(get);
              HttpEntity resEntityGet = responseGet.getEntity();  
              String resp = EntityUtils.toString(resEntityGet);
              // Only a present entity replaces the empty default.
              if (resEntityGet != null) {
                  Log.i("GET RESPONSE",resp); 
                  result = resp;
              }
		  }catch (RuntimeException e) {
              e.printStackTrace();
          }
		
		return result;
	}
	public String [] getProductDescriptionLink(String url) throws IOException{
		 if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
		      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		        StrictMode.setThreadPolicy(policy);
		    }
		 // Remains null when opening, parsing or reading fails, since every exception is caught
		 // below.
		 String[] s = null;
		 InputStream in = null;
		try {
				URL u = new URL(url);
				in = u.openStream();
				InputSource is = new InputSource(in);
	            // Tells the parser to decode the byte stream as ISO-8859-1.
	            is.setEncoding("iso-8859-1");
		 
				SAXBuilder builder = new SAXBuilder();
				// never resolve external entities
				builder.setEntityResolver(new EntityResolver() {
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				Document document = builder.build(is);
				
				// Child lookups use the root's namespace, so documents with a default namespace
				// still match; a missing child gives null in its slot.
				Namespace ns = document.getRootElement().getNamespace();
				Element rootNode = document.getRootElement();
			    
				String titel = rootNode.getChildText("title",ns);
				String price = rootNode.getChildText("price",ns);
				String date = rootNode.getChildText("date",ns);
				String pf = rootNode.getChildText("platform",ns);
				String img = rootNode.getChildText("image",ns);
				// The order is fixed: title, price, date, platform, image.
				s = new String[] {titel, price, date, pf, img};
				
		
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed in every case; a failing close is thrown as IOException.
			if (in != null) in.close();
		}
		return s;
	}
	public void sendProductsWithEmail(String email, Context ctx) throws IOException{
		 if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
		      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		        StrictMode.setThreadPolicy(policy);
		    }
		 String puffer = "";
		 SerializeIt si = new SerializeIt();
		 String url = "http://"+"www.webshop.example"+"/webservice4.jsp";
		  String result = "";
		  boolean noProducts = false;
		  try {
              HttpClient client = new DefaultHttpClient();
              HttpPost post = new HttpPost(url);
              List<NameValuePair> params = new ArrayList<NameValuePair>();
              List<Product> list = si.loadMyDatas(ctx);
              // The null check covers loadMyDatas returning null for an empty store.
              for (int i =0; list != null && list.size()>i; i++)
              {
            	  // Only positive amounts are sent, one oid:amount line each; amount 2 for oid 7
            	  // and amount 0 for oid 9 give "7:2\n".
            	  if (list.get(i).getAmount()>0)
            		  puffer += list.get(i).getOid()+":"+list.get(i).getAmount() + "\n";
            	  
              }
              // With nothing to send, no request is made, and noProducts records the reason for
              // the dialog.
              if (!puffer.equals("")) 
              {
            	  	params.add(new BasicNameValuePair("products",puffer));
            	  	params.add(new BasicNameValuePair("email",email) );
            	  	Log.d("qq" , params.toString());
            	    post.setEntity(new UrlEncodedFormEntity(params));  
            	    HttpResponse responsePost = client.execute(post);
            	    HttpEntity resEntityPost = responsePost.getEntity();  
                    String resp = EntityUtils.toString(resEntityPost);
                    if (resEntityPost != null) {
                        Log.i("GET RESPONSE",resp); 
                        result = resp;
                    }
              }else noProducts = true;
              
		  }catch (Exception e) {
            e.printStackTrace();
        }
		    // The dialog is shown in every outcome; its OK button dismisses it and starts
		    // MainActivity.
		    AlertDialog.Builder alertDialogEr = new AlertDialog.Builder(ctx);
			alertDialogEr.setTitle("Hinweis:");
			alertDialogEr.setNeutralButton("OK", new DialogInterface.OnClickListener() { 
		    	public void onClick(DialogInterface dialog, int id) {
		    		dialog.dismiss();
		    		Intent homeIntent = new Intent(ctx, MainActivity.class);
 			 		ctx.startActivity(homeIntent);
		    	}
		    });
		    // Only an exact "OK" body counts as sent; then the whole preferences file, and with it
		    // the cart, is cleared.
		    if (result.equals("OK")){
		    	
		    	alertDialogEr.setMessage("Email wurde verschickt.");
		    	SharedPreferences settings = ctx.getSharedPreferences(MYPREFS, Context.MODE_PRIVATE);
		    	SharedPreferences.Editor editor = settings.edit();
		    	editor.clear();
		    	editor.commit();
		    }else	{
		    	// The reason text is added only when the cart had nothing to send.
		    	String reason = "";
		    	if (noProducts) reason = "Es befinden sich keine Produkt im Warenkorb.";
		    	
		    	alertDialogEr.setMessage("Email wurde nicht verschickt."+reason);
		    }
		     alertDialogEr.show();
	}
}
