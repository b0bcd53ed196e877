package com.tornebex.smartman.selfprovisioning;

import com.tornebex.smartman.data.bo.BoUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.util.SubnetUtils;
import org.apache.commons.net.util.SubnetUtils.SubnetInfo;

/**
 * Filter to prevent access from rogue IPs (only those IPs in whitelist are allowed).
 */
public class AccessControlFilter implements Filter {

  private static transient Log logger = LogFactory.getLog(AccessControlFilter.class);

  private static final String LOCALHOST_IPV6 = "0:0:0:0:0:0:0:1";

  private static final String LOCALHOST_SHORT_IPV6 = "::1";

  private static final String SEPARATOR = ",";

  /**
   * Stays null while filtering is off. A slot is null where its entry failed to parse, and the
   * last slot holds the IPv4 loopback subnet.
   */
  private SubnetInfo[] whitelist;

  /**
   * Inits this filter.
   * 
   * @param config
   * @throws ServletException
   */
  public void init(final FilterConfig config) throws ServletException {
    String strWhitelist = BoUtil.getInstance().getSspAccessIpWhitelist();
    // A null or empty setting disables filtering rather than blocking everyone.
    if ((strWhitelist == null) || (strWhitelist.length() == 0)) {
      this.whitelist = null;
    } else {
      final String strings[] = strWhitelist.split(SEPARATOR);
      // One extra slot beyond the configured entries is reserved for the loopback entry added
      // after the loop.
      this.whitelist = new SubnetInfo[strings.length + 1];
      for (int i = 0; i < strings.length; i++) {
        String candidate = strings[i].trim();
        if (!candidate.contains("/")) {
          candidate = candidate + "/32";
        }
        try {
          final SubnetUtils utils = new SubnetUtils(candidate);
          // This counts the network and broadcast addresses as members. In a /32 range the single
          // address is both, so without this the entry would match nothing.
          utils.setInclusiveHostCount(true);
          this.whitelist[i] = utils.getInfo();
        } catch (IllegalArgumentException e) {
          logger.error("could not parse access control whitelist value\"" + strings[i] + "\"", e);
          // A bad entry is logged and left null so the remaining entries still apply.
          this.whitelist[i] = null;
        }
      }

      // add entry for locahost
      final SubnetUtils utils = new SubnetUtils("127.0.0.1/32");
      utils.setInclusiveHostCount(true);
      this.whitelist[this.whitelist.length - 1] = utils.getInfo();
    }
  }

  /**
   * Destroys this filter.
   */
  public void destroy() {
    // After destroy, doFilter passes every request because whitelist is null.
    this.whitelist = null;
  }

  /**
   * Filters all requests.
   * 
   * @param request
   * @param response
   * @param chain
   * @throws IOException
   * @throws ServletException
   */
  @Override
  public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain)
      throws IOException, ServletException {

    if (this.whitelist == null) {
      chain.doFilter(request, response);
      return;
    }

    final String clientAddr = request.getRemoteAddr();

    boolean ipAllowed = false;
    // The IPv6 loopback forms are accepted here because the parsed subnets are IPv4.
    if (LOCALHOST_IPV6.equals(clientAddr) || LOCALHOST_SHORT_IPV6.equals(clientAddr)) {
      ipAllowed = true;
    } else {
      // compare with whitelist entries
      for (final SubnetInfo whitelisted : this.whitelist) {
        // Skips slots whose entry could not be parsed.
        if (whitelisted != null) {
          if (whitelisted.isInRange(clientAddr)) {
            ipAllowed = true;
            break;
          }
        }
      }
    }

    if (!ipAllowed) {
      // The request is assumed to be HTTP so that the full URL can be logged.
      final String url = ((HttpServletRequest) request).getRequestURL().toString();
      logger.info("rejecting attempt to access \"" + url + "\" from \"" + clientAddr + "\" (not whitelisted)");
      ((HttpServletResponse) response).sendError(HttpServletResponse.SC_FORBIDDEN);
      // Returning without calling the chain ends the request with the 403.
      return;
    }

    chain.doFilter(request, response);
  }

}
