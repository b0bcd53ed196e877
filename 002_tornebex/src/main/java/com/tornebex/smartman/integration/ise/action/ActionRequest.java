package com.tornebex.smartman.integration.ise.action;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The body of an action request: the identifiers of the devices to act on. Other elements of
 * the request, e.g. name and api_version, are skipped.
 */
@Root(name = "ise_api", strict = false)
public class ActionRequest {
  /**
   * Inline: each identifier element sits directly under ise_api, with no wrapping list element.
   */
  @ElementList(entry = "identifier", inline = true)
  private ArrayList<Identifier> identifiers = null;

  public ArrayList<Identifier> getIdentifiers() {
    return identifiers;
  }
}
