/*
 * Keeps a response type per method name as a context variable, optionally limited to a number of
 * reads. The three-argument setResponseType records a read budget and getResponseType spends it.
 * The two-argument setter clears any budget, so its value stays until it is replaced.
 */
package com.paypal.merchantcore.services;

import com.paypal.android.base.commons.context.AbstractContext;
import com.paypal.android.base.commons.context.ContextVariable;
import com.paypal.android.base.commons.context.ContextVariableRepository;

import java.util.HashMap;
import java.util.Map;

public class AppConfigurationContext extends AbstractContext {
    /**
     * Maps a method name to the context variable holding its response type. Entries are created
     * lazily by either setter or by a read of an unknown method.
     */
    Map<String,ContextVariable> _responseTypes;
    /**
     * Remaining reads per method. A method with no entry here keeps its response type
     * indefinitely.
     */
    private Map<String, Integer> _responseCountMap;

    public AppConfigurationContext(ContextVariableRepository repository) {
        super(repository);
        _responseTypes = new HashMap<>();
        _responseCountMap = new HashMap<>();
    }

    public void setResponseType(String method, String responseType) {
        // Dropping the budget makes this value permanent, even if a counted value was set earlier.
        if(_responseCountMap.containsKey(method))
            _responseCountMap.remove(method);

        if(_responseTypes.containsKey(method))
            _responseTypes.get(method).setValue(responseType);
        else{
            ContextVariable respType = newVariable(method, "",String.class);
            _responseTypes.put(method, respType);
            respType.setValue(responseType);
        }
    }

    public String getResponseType(String method) {
        String value;
        if(_responseTypes.containsKey(method)){
            value= (String) _responseTypes.get(method).getValue();

            // With a budget of 2, the first read returns the value and stores 1. The second read
            // returns it again and removes both entries, so a third read starts from a fresh
            // variable.
            if(_responseCountMap.containsKey(method)){
                int count = _responseCountMap.get(method);
                if(count == 1){
                    _responseTypes.remove(method);
                    _responseCountMap.remove(method);
                }
                else{
                    _responseCountMap.put(method, count-1);
                }

            }
        }
        else {
            // An unknown method gets a new variable, and its current value is returned.
            ContextVariable response = newVariable(method,"",String.class);
            _responseTypes.put(method,response);
            value= (String) response.getValue();
        }
        return value;
    }

    public void setResponseType(String method, String responseType, int count) {
        _responseCountMap.put(method,count);
        if(_responseTypes.containsKey(method))
            _responseTypes.get(method).setValue(responseType);
        else{
            ContextVariable respType = newVariable(method,"",String.class);
            _responseTypes.put(method,respType);
            respType.setValue(responseType);
        }
    }

}
