/*
 * Gives the username routing policy a fixed list of three endpoints. It checks that the name set
 * for the current thread picks a stable endpoint and is cleared after use, and that a null or
 * empty list is refused with Spring remoting exceptions.
 */
package cn.norvanor.imus;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.softamis.cluster4spring.support.Endpoint;
import org.softamis.cluster4spring.support.ServiceMoniker;
import org.springframework.remoting.RemoteAccessException;
import org.springframework.remoting.RemoteLookupFailureException;

public class UsernameEndpointSelectionPolicyTest {

	private UsernameEndpointSelectionPolicy<Endpoint<ServiceMoniker>, ServiceMoniker> policy = new UsernameEndpointSelectionPolicy<Endpoint<ServiceMoniker>, ServiceMoniker>();

	/**
	 * JUnit builds a new instance for each test, so emptyListFailsLookup replacing this list does
	 * not reach the other tests.
	 */
	private List<Endpoint<ServiceMoniker>> endpoints = Arrays.asList(endpoint("a"), endpoint("b"), endpoint("c"));

	private static Endpoint<ServiceMoniker> endpoint(String url) {
		ServiceMoniker moniker = new ServiceMoniker(url);
		return () -> moniker;
	}

	private Endpoint<ServiceMoniker> select(String username) {
		// The username goes through a thread-local, so it has to be set on the same thread right
		// before each selection.
		UsernameEndpointSelectionPolicy.setLocalUsername(username);
		return policy.selectServiceEndpoint(endpoints);
	}

	@Test
	public void routesByUsernameAndClearsIt() {
		// Index 1 of three fits the rule in ImUsTest's comment: 12345 / 10 = 1234, and 1234 % 3 =
		// 1.
		assertSame(endpoints.get(1), select("12345"));
		// The selection used up the name and left the thread-local empty.
		assertNull(UsernameEndpointSelectionPolicy.localUsername.get());
		// A non-numeric name still maps to one endpoint, and to the same one on each of twenty
		// repeats.
		Endpoint<ServiceMoniker> e = select("alice");
		for (int i = 0; i < 20; i++) {
			assertSame(e, select("alice"));
		}
	}

	@Test(expected = RemoteAccessException.class)
	public void nullListIsRefused() {
		policy.selectServiceEndpoint(null);
	}

	@Test(expected = RemoteLookupFailureException.class)
	public void emptyListFailsLookup() {
		endpoints = Collections.emptyList();
		select("alice");
	}
}
