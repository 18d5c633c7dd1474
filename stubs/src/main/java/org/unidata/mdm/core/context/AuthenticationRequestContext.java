/* Stand-in for the MDM platform class of this name: the platform loads this module and cannot be had here. */
package org.unidata.mdm.core.context;

import java.util.EnumMap;
import java.util.Map;

import org.unidata.mdm.core.type.security.AuthenticationSystemParameter;

public class AuthenticationRequestContext {

    private final Map<AuthenticationSystemParameter, Object> params = new EnumMap<>(AuthenticationSystemParameter.class);

    public Object getParam(AuthenticationSystemParameter parameter) {
        return params.get(parameter);
    }

    public Map<AuthenticationSystemParameter, Object> getParams() {
        return params;
    }
}
