package org.softamis.cluster4spring.support;

/**
 * Stand-in for Cluster4Spring, which no registry serves: one endpoint a call may go to.
 */
public interface Endpoint<SI extends ServiceMoniker> {

	SI getServiceInfo();
}
