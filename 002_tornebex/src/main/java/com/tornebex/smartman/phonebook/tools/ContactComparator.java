/*
 * Orders contacts by the value of one detail type, using a locale-aware Collator. For each
 * contact, compare takes the value of the first detail whose property type equals sortField, then
 * applies the collator in the chosen direction; contacts without such a value go last in either
 * direction.
 */
package com.tornebex.smartman.phonebook.tools;

import com.tornebex.smartman.data.dao.ContactDTO;
import com.tornebex.smartman.data.dao.ContactDetailDTO;

import java.text.Collator;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class ContactComparator implements Comparator<ContactDTO>
{
    /**
     * Set to TERTIARY strength, so case and accent differences count as well as base letters.
     */
    private Collator collator;
    private boolean ascending=true;
    private String sortField;

    /**
     * Defaults to ascending order with German collation rules.
     */
    public ContactComparator(String sortField)
    {
        this(sortField, true, Locale.GERMAN);
    }

    public ContactComparator(String sortField, boolean ascending)
    {
        this(sortField, ascending, Locale.GERMAN);
    }

    public ContactComparator(String sortField, boolean ascending, Locale locale)
    {
        this.sortField=sortField;
        this.ascending=ascending;
        collator=Collator.getInstance(locale);
        collator.setStrength(Collator.TERTIARY);
    }

    @Override
    public int compare(ContactDTO obj1, ContactDTO obj2)
    {
        // The details are a Set, so when several details share the sort type, the value picked
        // depends on the set's iteration order.
        Set con1details = obj1.getDetails();
        Set con2details = obj2.getDetails();
        String con1name=null, con2name=null;
        
        Iterator iter1 = con1details.iterator();
        Iterator iter2 = con2details.iterator();
        
        while (iter1.hasNext())
        {
          ContactDetailDTO tmp = (ContactDetailDTO)iter1.next();
          // The property type must match sortField exactly, with case; details with a null type
          // are skipped.
          if ( tmp.getPropertyType() != null && tmp.getPropertyType().equals( sortField ) )
          {
            con1name=tmp.getValue();
            break;
          }
        }
        while (iter2.hasNext())
        {
          ContactDetailDTO tmp = (ContactDetailDTO)iter2.next();
          if ( tmp.getPropertyType() != null && tmp.getPropertyType().equals( sortField ) )
          {
            con2name=tmp.getValue();
            break;
          }
        }        

        // Contacts lacking a non-empty value count as equal to each other and sort after all
        // others.
        boolean con1empty = con1name==null||con1name.equals("");
        boolean con2empty = con2name==null||con2name.equals("");
        if(con1empty||con2empty)
          return con1empty==con2empty ? 0 : (con1empty ? 1 : -1);

        // Descending order swaps the arguments instead of negating the result, keeping the
        // empty-value handling above the same in both directions.
        if(ascending)
            return collator.compare(con1name, con2name);
        else
            return collator.compare(con2name, con1name);
    }
}
