/*
 * Reply that lists product categories, each an integer id and a name, beside the inherited error
 * field; ProductCategoryAdapter shows the names.
 */
package com.evrotix.entity;

import java.util.List;

/** The product categories. */
public class ProductCategoryEntity extends CommonEntity {
	private List<ProductCategory> productCategories;

	public List<ProductCategory> getProductCategories() {
		return productCategories;
	}

	public static class ProductCategory {
		private int id;
		private String name;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
