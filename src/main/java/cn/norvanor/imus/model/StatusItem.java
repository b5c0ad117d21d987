/*
 * Serializable pair of username and product type. The user service passes collections of these,
 * with one status code, to the external data service.
 */
package cn.norvanor.imus.model;

import java.io.Serializable;

public class StatusItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String username;
	private String productType;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}
}
