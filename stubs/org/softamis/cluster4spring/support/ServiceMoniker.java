package org.softamis.cluster4spring.support;

import java.io.Serializable;

/**
 * Stand-in for Cluster4Spring, which no registry serves: names one service endpoint by its URL.
 */
public class ServiceMoniker implements Serializable {

	private static final long serialVersionUID = 1L;

	private String serviceURL;

	public ServiceMoniker(String serviceURL) {
		this.serviceURL = serviceURL;
	}

	public String getServiceURL() {
		return serviceURL;
	}

	@Override
	public String toString() {
		return serviceURL;
	}
}
