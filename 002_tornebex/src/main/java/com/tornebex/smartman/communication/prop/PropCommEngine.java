/*
 * Defines the one call that turns a device property update request into a response.
 */
package com.tornebex.smartman.communication.prop;

import com.tornebex.smartman.communication.prop.protocol.request.PropCommRequest;
import com.tornebex.smartman.communication.prop.protocol.response.PropCommResponse;

public interface PropCommEngine {

  PropCommResponse processMessage(PropCommRequest request);

}
