/*
 * Tests an exhibitor for contact or address fields. Each check is true when at least one of its
 * fields has content, as judged by StringUtils.has.
 */
package com.allerio.android.utils.help;

import com.ixnelio.android.utils.string.StringUtils;
import com.ixnelio.common.db.model.Exhibitor;

public final class PersonContactUtils {

    private PersonContactUtils() {}

    public static boolean hasContactDetails(Exhibitor exhibitor) {
        return StringUtils.has(exhibitor.email) || StringUtils.has(exhibitor.phone) || StringUtils.has(exhibitor.www);
    }

    public static boolean hasAddressDetails(Exhibitor exhibitor) {
        return StringUtils.has(exhibitor.street) || StringUtils.has(exhibitor.town) || StringUtils.has(exhibitor.postcode)
                || StringUtils.has(exhibitor.country);
    }
}
