package com.tornebex.smartman.phonebook.export;

import com.tornebex.smartman.data.dao.ContactDTO;
import com.tornebex.smartman.data.dao.ContactDetailDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wraps a contact so that a stored contact and a newly imported one count as equal when their
 * details (key, type, value and position) are equal, whatever their ids and groups. The details are
 * read once, when the wrapper is created.
 */
public class ContactDTOWrapper {

    private ContactDTO dto;

    /** the contact's details in a fixed order, as compared by equals */
    private String content;

    public ContactDTOWrapper(ContactDTO dto) {
        // The dto must not be null, because its details are read right away.
        this.dto = dto;

        List<String> details = new ArrayList<String>();
        if (dto.getDetails() != null) {
            for (Object obj : dto.getDetails()) {
                ContactDetailDTO detail = (ContactDetailDTO) obj;
                // One line per detail, with the fields joined by tabs, e.g. "tel\twork\t123\t1".
                details.add(detail.getPropertyKey() + "\t" + detail.getPropertyType() + "\t"
                        + detail.getValue() + "\t" + detail.getPosition());
            }
        }
        // Sorting makes the result independent of the order in which the details are kept.
        Collections.sort(details);

        StringBuilder sb = new StringBuilder();
        for (String detail : details) {
            sb.append(detail).append('\n');
        }
        // The content is built only once, so details changed after this point are not seen by
        // equals or hashCode.
        content = sb.toString();
    }

    public ContactDTO getDto() {
        return dto;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ContactDTOWrapper)) {
            return false;
        }
        // Ids and groups play no part here. Content is never null, so no null check is needed.
        return content.equals(((ContactDTOWrapper) obj).content);
    }

    @Override
    public int hashCode() {
        return content.hashCode();
    }
}
