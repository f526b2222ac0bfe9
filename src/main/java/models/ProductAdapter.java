/*
 * Shows each stored cart product as a list row with a shortened name, a formatted price, its
 * amount and an image fetched from the product's URL. The plus and minus buttons change the amount
 * on the Product object and write it straight back through SerializeIt, so the stored cart follows
 * every click. When minus reaches zero, a dialog can delete the entry and rebuild the list from
 * storage with a new adapter. Tapping the title, price or image fetches product details from the
 * web service and opens DetailActivity with them.
 */
package models;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtabex.crazydealshopapp.R;
import com.galtabex.crazydealshopapp.fragments.frag4.DetailActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import webservice.SerializeIt;
import webservice.WebserviceClient;

public class ProductAdapter  extends ArrayAdapter<Product>{

        Context context; 
        int layoutResourceId;    
        /**
         * The same list passed to the superclass; getView reads each row's product from it by
         * position.
         */
        List<Product> data = null;
        
        public ProductAdapter(Context context, int layoutResourceId, List<Product> data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// images are loaded synchronously on the main thread
        	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
      			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    			StrictMode.setThreadPolicy(policy);
    		}
            View row = convertView;
            prodHolder holder = null;
           
            // A null convertView means there is no row to recycle, so one is inflated and its
            // child views are cached in a holder stored as the tag; recycled rows then skip the
            // findViewById lookups.
            if(row == null) {
                // The context must be an Activity, or this cast fails.
                LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
                
                holder = new prodHolder();
                holder.imgIcon = row.findViewById(R.id.imgIcon);
                holder.txtTitle = row.findViewById(R.id.txtTitle);
                holder.txtPrice = row.findViewById(R.id.txtPrice);
                holder.txtAmount = row.findViewById(R.id.txtAmount);
                holder.minus = row.findViewById(R.id.minbtn);
                holder.plus = row.findViewById(R.id.plusbtn);
                
                row.setTag(holder);
            }
            else {
            	holder = (prodHolder)row.getTag();
            }
                
            // Final copies let the click listeners below capture the holder and product; listeners
            // are set again on every call, so a recycled row always acts on the product it
            // currently shows.
            final prodHolder secHolder = holder;
            final Product prod = data.get(position);
            String name = prod.getName();
           // Names over 14 characters are cut to 11 plus an ellipsis, keeping 14 in all: "Wireless
           // Mouse Pro" (18) becomes "Wireless Mo...".
           if (name.length() > 14) name = name.substring(0, 11) +"...";
           
            float price = prod.getPrice();
            // Always two decimals with grouping; the symbols follow the default locale, so 1234.5
            // shows as 1,234.50€ with English symbols.
            DecimalFormat df = new DecimalFormat(",##0.00");
            
            holder.txtTitle.setText(name);
            holder.txtPrice.setText(df.format(price)+"€");
            holder.txtAmount.setText(String.valueOf(prod.getAmount()));
   		 	// On a bad URL, a failed fetch or undecodable data, bmp stays null, and setting null
   		 	// clears any image left over from a recycled row.
   		 	Bitmap bmp = null;
			try {
			 URL url = new URL(prod.getUrl());
			 InputStream in = url.openConnection().getInputStream();
			 bmp = BitmapFactory.decodeStream(in);
			 in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
            holder.imgIcon.setImageBitmap(bmp);
            
            holder.minus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
 					short amount = prod.getAmount();
					// The amount never goes below zero; at zero the product is still stored with
					// amount 0 until the user confirms removal.
					if (amount>0)amount--;
					prod.setAmount(amount);
					SerializeIt si = new SerializeIt();
					si.storeMyData(prod, context);
					secHolder.txtAmount.setText(String.valueOf(amount));
					
					if (amount == 0){ 
						  
						 AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setMessage("Möchten Sie das Produkt aus dem Warenkorb entfernen?")
							       .setCancelable(false)
							       .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
							           // Removes the entry by EAN, then rebuilds the list from
							           // storage with a fresh adapter on listView1, since this
							           // adapter's own list still holds the removed product.
							           public void onClick(DialogInterface dialog, int id) {
							        	   SerializeIt si = new SerializeIt();
							   			   si.deleteMyData(prod, context);
							   			   ListView lv = ((Activity)context).findViewById(R.id.listView1);
							   			   List<Product> products = si.loadMyDatas(context);
							   			   if (products == null) products = new ArrayList<>(); // nothing stored
							   			   ProductAdapter adapter = new ProductAdapter(context,R.layout.listrow, products);
							   			   lv.setAdapter(adapter);
							   			   adapter.notifyDataSetChanged();
							   			   lv.invalidateViews();

							           }
							       })
							       .setNegativeButton("Nein", new DialogInterface.OnClickListener() {
							           public void onClick(DialogInterface dialog, int id) {
							                dialog.cancel();
							           }
							       });
							AlertDialog alert = builder.create();
							alert.show();
					}
					}
			});
            
            holder.plus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The int sum is cast back to short, so 32767 + 1 would become -32768.
					short amount = (short) (prod.getAmount()+1);
					prod.setAmount(amount);
					SerializeIt si = new SerializeIt();
					si.storeMyData(prod, context);
					secHolder.txtAmount.setText(String.valueOf(amount));
				}
			});

            holder.txtTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					jumpToProd(prod);
				}
			});
            holder.txtPrice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					jumpToProd(prod);
				}
			});
            holder.imgIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					jumpToProd(prod);
				}
			});
           
            return row;
        }
        /**
         * Fetches product details synchronously and launches DetailActivity with them as extras:
         * the raw response under prod, the EAN, an ifProd flag, and a detail page URL under
         * webAdd. If the request throws IOException, nothing is launched.
         */
        private void jumpToProd( Product prod){
  		 	Bundle bundle = new Bundle();
  		 	bundle.putString("webAdd", "http://www.webshop.example/webservice3.jsp?ean="+prod.getEan());
 	        WebserviceClient client = new WebserviceClient();
  		 	try {
  		 		String s = client.getProductInformation(prod.getEan());
				Log.d("qqqq", s);
	        	 bundle.putString("prod", s);
				 bundle.putString("ean", prod.getEan());
        	 	 bundle.putString("ifProd", "true");
  		 		 Intent newIntent = new Intent(context, DetailActivity.class);
  		 		 newIntent.putExtras(bundle);
  		 		 context.startActivity(newIntent);
         	} catch (IOException e){
        		e.printStackTrace();
        	}
  		 	
        }
        /**
         * Caches one row's child views and is stored as that row's tag.
         */
        static class prodHolder
        {
            ImageView imgIcon;
            TextView txtTitle;
            TextView txtPrice;
            TextView txtAmount;
            Button minus;
            Button plus;
        }
}
