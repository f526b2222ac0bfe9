/*
 * Holds one cart entry as plain fields with getters and setters. Being Serializable lets
 * SerializeIt write it whole and read it back.
 */
package models;

import java.io.Serializable;

/**
 * A product in the cart. SerializeIt stores it in the SharedPreferences through
 * ObjectOutputStream, keyed by its EAN.
 */
public class Product implements Serializable {

	/**
	 * Changing this value makes entries already stored fail to read back as Product.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String url;
	private float price;
	private int oid;
	private String ean;
	/**
	 * A short, so callers cast, as CartTest's put does with (short) amount.
	 */
	private short amount;
	private String descUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getOid() {
		return oid;
	}

	public void setOid(int oid) {
		this.oid = oid;
	}

	public String getEan() {
		return ean;
	}

	public void setEan(String ean) {
		this.ean = ean;
	}

	public short getAmount() {
		return amount;
	}

	public void setAmount(short amount) {
		this.amount = amount;
	}

	public void setDescUrl(String descUrl) {
		this.descUrl = descUrl;
	}
}
