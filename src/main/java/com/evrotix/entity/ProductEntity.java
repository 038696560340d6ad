/*
 * Reply that lists the products of one category; each Product carries an id, name, image URL,
 * description and page URL, and ProductAdapter shows the image, name and description.
 */
package com.evrotix.entity;

import java.io.Serializable;
import java.util.List;

/** The products of one category. */
public class ProductEntity extends CommonEntity {
	private List<Product> products;

	public List<Product> getProducts() {
		return products;
	}

	/** Serializable: it travels to SpecialDetialActivity as the extra product_entity. */
	public static class Product implements Serializable {
		/**
		 * Every field is an int or a String, so default Java serialization covers the whole
		 * object.
		 */
		private int id;
		private String name;
		private String imageUrl;
		private String description;
		private String pageUrl;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public String getDescription() {
			return description;
		}

		public String getPageUrl() {
			return pageUrl;
		}
	}
}
