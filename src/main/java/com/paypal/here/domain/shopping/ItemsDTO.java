/*
 * Holds a list of items deserialized with Gson and converts them into Products. Each Item field
 * can arrive under a long or a short JSON key. Each getter returns the first of its pair that is
 * not null, so the parsed form can use either key.
 */
package com.paypal.here.domain.shopping;

import com.google.gson.annotations.SerializedName;
import com.paypal.android.base.commons.dao.GenericEntity;
import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ItemsDTO implements GenericEntity<String> {

	public static final String UNLINK_ID = "unlink";
	/**
	 * Sentinel instance whose only difference from a normal ItemsDTO is the fixed id "unlink", so
	 * it can be recognized by id.
	 */
	public static final ItemsDTO UNLINK = new ItemsDTO(){
		@Override
		public String getId() {
			return UNLINK_ID;
		};
	};
	public static class Categories {

	}

	public static class Converters {
		/**
		 * Every product gets the given type, an empty barcode and picture id -1. A picture URL is
		 * set only when the item has one. The items list must already be set, because it is
		 * iterated directly.
		 */
		public static List<Product> toProducts(ItemsDTO itemsDTO, Product.Type defaultType) {
			List<Item> items = itemsDTO.getItems();
			List<Product> products = new ArrayList<Product>();
			for (Item item : items) {
				Product product = new Product.Builder(defaultType, item.getName(), item.getPrice())
														.setTaxRate(item.getTaxRate())
														.setBarcode("")
														.setPictureID(-1)
														.create();
				Optional<String> imgUrl = item.getImgUrl();
				if(imgUrl.hasValue()){
					product.setPictureUrl(imgUrl.getValue());
				}
				products.add(product);
			}
			return products;
		}
	}

	public static class Item{
		@SerializedName("name")
		private String _name;
		@SerializedName("n")
		private String _n;
		@SerializedName("tn")
		private String _tn;
		@SerializedName("taxName")
		private String _taxName;
		@SerializedName("price")
		private BigDecimal _price;
		@SerializedName("p")
		private BigDecimal _p;
		@SerializedName("tr")
		private BigDecimal _taxRate;
		@SerializedName("tax")
		private BigDecimal _tax;
		@SerializedName("image")
		private String _imageUrl;
		@SerializedName("img")
		private String _imgUrl;
		public BigDecimal getPrice() {
			return getvalue(_p, _price);
		}
		/**
		 * Writes both keys so that getPrice, which prefers "p", returns the new value whichever
		 * key was parsed.
		 */
		public void setPrice(BigDecimal _price) {
			this._price = _price;
			this._p = _price;
		}
		public TaxRate getTaxRate(){
			// "tax" wins over "tr", and "taxName" over "tn". With no rate and no name the result
			// is NO_TAX. With rate 8.25 and no name it is a TaxRate with id -1 named "Tax". With a
			// name but no rate, the TaxRate carries a null rate.
			BigDecimal taxRate = getvalue(_tax, _taxRate);
			String taxName = getvalue(_taxName, _tn);
			TaxRate rate;
			if(taxRate == null && StringUtils.isEmpty(taxName)){
				rate = TaxRate.NO_TAX;
			} else {
				taxName = StringUtils.isEmpty(taxName) ? "Tax" : taxName;
				rate = new TaxRate(-1L, taxName, taxRate, false);
			}
			return rate;
		}
		/**
		 * This writes the "tr" field, which getTaxRate reads only while "tax" is null.
		 */
		public void setTaxRate(BigDecimal _taxRate) {
			this._taxRate = _taxRate;
		}
		public void setTaxName(String taxName) {
			this._taxName = taxName;
		}
		private <T> T getvalue(T left, T right){
			return left != null ?  left : right;
		}
		public String getName() {
			return getvalue(_name, _n);
		}
		public void setName(String name) {
			this._name = name;
		}
		public void setImageUrl(String imageUrl) {
			// Writes the "img" field, which getImgUrl prefers over "image", so the set value
			// always takes effect.
			this._imgUrl = imageUrl;
		}
		public Optional<String> getImgUrl() {
			return Optional.of(getvalue(_imgUrl, _imageUrl));
		}
		
	}

	public static class Options {

	}

	private List<Item> _items;
	private String _itemsLibraryUrl;

	public ItemsDTO(){}
	public ItemsDTO(String itemsLibraryUrl){
		this._itemsLibraryUrl = itemsLibraryUrl;
	}
	public List<Item> getItems() {
		return _items;
	}

	public void setItems(List<Item> items) {
		this._items = items;
	}

	public Optional<String> getItemsLibraryUrl() {
		return Optional.of(_itemsLibraryUrl);
	}

	public void setItemsLibraryUrl(String itemsLibraryUrl) {
		this._itemsLibraryUrl = itemsLibraryUrl;
	}

	@Override
	public String getId() {
		return new Random().toString();
	}
}
