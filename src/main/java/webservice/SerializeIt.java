/*
 * Persists cart products in the private SharedPreferences file mySharedPrefs, one entry per
 * product keyed by its EAN. Each Product is stored as a Base64 string of its Java serialization.
 * Storing and deleting write through an editor with commit; loading reverses the encoding and
 * drops entries that fail to decode.
 */
package webservice;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import models.Product;

import biz.source_code.base64Coder.Base64Coder;

public class SerializeIt extends Activity {
	public final static String MYPREFS ="mySharedPrefs";
	/**
	 * Base64-decodes and deserializes; returns null for null input or when decoding or reading
	 * fails.
	 */
	public static Object stringToObject(String code){
		Object outobj = null;
		
		if ( code != null ){
			try{
				ByteArrayInputStream bios = new ByteArrayInputStream(Base64Coder.decode(code));
				ObjectInputStream ois = new ObjectInputStream(bios);
				outobj = ois.readObject();
				}catch(IOException | ClassNotFoundException e){}
		}
		return outobj;
	}
	/**
	 * Serializes with Java serialization and then Base64-encodes, so the object must be
	 * Serializable; null input or a write failure gives null.
	 */
	public static String objectToString(Object obj){
		String ret = null;
		
		if ( obj != null ){
			try{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				oos.writeObject(obj);
				ret = new String(Base64Coder.encode(baos.toByteArray()));
			}catch(IOException e){}
		}
		return ret;
	}
	public boolean 		storeMyData(Product prod, Context ctx){
		boolean inserted = false;
		try{
			String s = objectToString(prod);
			if ( s != null && s.length() > 0 ){
				
				SharedPreferences settings = ctx.getSharedPreferences(MYPREFS, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// Keyed by EAN, so storing a product again overwrites its earlier entry instead of
				// adding a duplicate.
				editor.putString(prod.getEan()+"", s);
				editor.commit();

				inserted = true;
			}
		} catch(Exception e){}
		return inserted;
	}
	
	public boolean 		deleteMyData(Product prod, Context ctx){
		boolean deleted = false;
		try{
			// Serialization only gates the removal; the entry itself is removed by its EAN key.
			String s = objectToString(prod);
			if ( s != null && s.length() > 0 ){
				SharedPreferences settings = ctx.getSharedPreferences(MYPREFS, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.remove(prod.getEan()+"");
				editor.commit();

				deleted = true;
			}
		} catch(Exception e){}
		return deleted;
	}
	public List<Product> loadMyDatas(Context ctx){
		SharedPreferences settings = ctx.getSharedPreferences(MYPREFS, Context.MODE_PRIVATE);
	
		Map<String,?> keys = settings.getAll();
		List<Product> arrayList = new ArrayList<Product>();
		
		for(Map.Entry<String,?> entry : keys.entrySet()){
		    Product prod = (Product) stringToObject(  entry.getValue().toString()  );
		    if (prod != null) arrayList.add(prod);
		}
		
		// An empty result is returned as null, not as an empty list, so callers must check for
		// null.
		if (arrayList.size()<=0) arrayList = null;
		
		return arrayList;
	}
	public Product loadMyData(Context ctx, String ean){
		SharedPreferences settings = ctx.getSharedPreferences(MYPREFS, Context.MODE_PRIVATE);
		// A missing key yields the empty default, which skips decoding and returns null.
		String s = settings.getString(ean, "");
		Product o = null;
		if ( s.length() > 0 ){
			try{
				o =  (Product) stringToObject(s);
			} catch(Exception e){}
		}
		return o;
	}
}
