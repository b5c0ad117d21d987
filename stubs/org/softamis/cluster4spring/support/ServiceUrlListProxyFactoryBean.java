/*
 * Each call goes to the endpoint the policy picks, and a failing call's cause reaches the caller
 * with no retry, where Cluster4Spring can mark an endpoint as failed and try another.
 */
package org.softamis.cluster4spring.support;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.remoting.rmi.RmiProxyFactoryBean;

/**
 * Stand-in for Cluster4Spring, which no registry serves: a proxy of serviceInterface over one
 * Spring RMI proxy per URL of serviceUrls (each URL + "/" + serviceName, its stub looked up on
 * first use). Every call asks endpointSelectionPolicy for the endpoint it goes to.
 */
public class ServiceUrlListProxyFactoryBean implements FactoryBean<Object>, InitializingBean, MethodInterceptor {

	private Class<?> serviceInterface;
	private String[] serviceUrls;
	private String serviceName;
	private EndpointSelectionPolicy<UrlEndpoint, ServiceMoniker> endpointSelectionPolicy;
	private List<UrlEndpoint> endpoints = new ArrayList<UrlEndpoint>();
	private Object proxy;

	private static class UrlEndpoint implements Endpoint<ServiceMoniker> {

		private ServiceMoniker serviceInfo;
		private Object service;

		UrlEndpoint(ServiceMoniker serviceInfo, Object service) {
			this.serviceInfo = serviceInfo;
			this.service = service;
		}

		public ServiceMoniker getServiceInfo() {
			return serviceInfo;
		}
	}

	public void afterPropertiesSet() {
		for (String url : serviceUrls) {
			RmiProxyFactoryBean rmi = new RmiProxyFactoryBean();
			rmi.setServiceInterface(serviceInterface);
			rmi.setServiceUrl(url.trim() + "/" + serviceName);
			rmi.setLookupStubOnStartup(false);
			rmi.afterPropertiesSet();
			endpoints.add(new UrlEndpoint(new ServiceMoniker(rmi.getServiceUrl()), rmi.getObject()));
		}
		proxy = ProxyFactory.getProxy(serviceInterface, this);
	}

	public Object invoke(MethodInvocation invocation) throws Throwable {
		UrlEndpoint endpoint = endpointSelectionPolicy.selectServiceEndpoint(endpoints);
		try {
			return invocation.getMethod().invoke(endpoint.service, invocation.getArguments());
		} catch (InvocationTargetException e) {
			throw e.getTargetException();
		}
	}

	public Object getObject() {
		return proxy;
	}

	public Class<?> getObjectType() {
		return serviceInterface;
	}

	public boolean isSingleton() {
		return true;
	}

	public void setServiceInterface(Class<?> serviceInterface) {
		this.serviceInterface = serviceInterface;
	}

	public void setServiceUrls(String[] serviceUrls) {
		this.serviceUrls = serviceUrls;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setEndpointSelectionPolicy(EndpointSelectionPolicy<UrlEndpoint, ServiceMoniker> endpointSelectionPolicy) {
		this.endpointSelectionPolicy = endpointSelectionPolicy;
	}
}
