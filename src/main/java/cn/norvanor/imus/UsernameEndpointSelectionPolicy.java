package cn.norvanor.imus;

import cn.norvanor.imus.util.Util;

import java.util.List;
import java.util.Random;

import org.apache.log4j.Logger;
import org.softamis.cluster4spring.support.Endpoint;
import org.softamis.cluster4spring.support.EndpointSelectionPolicy;
import org.softamis.cluster4spring.support.ServiceMoniker;
import org.springframework.remoting.RemoteAccessException;
import org.springframework.remoting.RemoteLookupFailureException;

/**
 * Routes each remote call by the username bound to the calling thread. Calls for one user land on
 * the same endpoint as long as the endpoint list and its order are unchanged.
 */
public class UsernameEndpointSelectionPolicy <E extends Endpoint<SI>,SI extends ServiceMoniker> 
implements EndpointSelectionPolicy<E,SI>{
	
	private static Logger fLog=Logger.getLogger(UsernameEndpointSelectionPolicy.class);
	
	/**
	 * Set by the ImUs proxies right before a delegated call, and cleared once an endpoint is
	 * chosen for it.
	 */
	public static ThreadLocal<String> localUsername = new ThreadLocal<String>();
	private Random rd;
		
	public UsernameEndpointSelectionPolicy() {
		rd = new Random();
		if (fLog.isInfoEnabled()) {
			fLog.info("UsernameEndpointSelectionPolicy create!");
		}
	}

    /**
     * Selects the service endpoint to be used for all following activities such as service invocation attempts,
     * based on the username bound to the current thread, or randomly if none is bound.
     * @param aEndpoints List of available service endpoints to process
     * @return Endpoint to be used for all following activities such as service invocation attempts
     * @throws RemoteAccessException
     */
	@Override
	public E selectServiceEndpoint(List<E> aEndpoints)
			throws RemoteAccessException {
		if (aEndpoints == null)
        {
            String message = "Unable to obtain service endpoint - list of endpoints is null";
            fLog.error(message);
            throw new RemoteAccessException(message);
        }
        E result = null;
        try
        {
    		String username = localUsername.get();
    		if(username != null){
    			long n = Util.str2long(username, 0);
    			// A parse result of 0 falls back to the string's hash code.
    			if(n == 0){
    				n = username.hashCode();
    			}
    			if(n < 0)n = -n;
            	// The last digit is dropped before taking the remainder: "12345" with 3 endpoints
            	// gives 1234 % 3 = 1.
            	result = aEndpoints.get((int) (n/10%aEndpoints.size()));
            	//每次获取后要清除，以免下次被复用
            	localUsername.remove();
            }else{
            	result = aEndpoints.get(rd.nextInt(aEndpoints.size()));
            }
            if (fLog.isDebugEnabled()){
                SI serviceInfo = result.getServiceInfo();
            	fLog.debug("UsernameEndpointSelectionPolicy, username:" + username + ", size:" + aEndpoints.size() + ", sel:" + serviceInfo);
            }      
        }
        catch (Exception e)
        {
            // Any failure, an empty endpoint list included, surfaces as
            // RemoteLookupFailureException.
            throw new RemoteLookupFailureException("Unable to obtain service endpoint", e);
        }
        return result;
	}
	
	public static void setLocalUsername(String username){
		localUsername.set(username);
	}

}
