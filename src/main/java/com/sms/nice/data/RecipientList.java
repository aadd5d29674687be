package com.sms.nice.data;

import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sms.nice.ui.DateFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * A collection of recipients.
 */
public class RecipientList extends ArrayList<Recipient> {
  // CREATION

  /**
   * Create a new recipient list from the collection of `addresses`.
   *
   * @param addresses A collection of phonenumber/email addresse strings
   * @param matchPhoneNumbers Passed on to {@link Recipient#get(String, boolean)}
   * @see Recipient#get(String, boolean)
   */
  public static RecipientList fromAddresses(Iterable<String> addresses,
      boolean matchPhoneNumbers) {
    // Blank and null entries are skipped, so the result can be shorter than the input and is empty
    // for an empty iterable.
    RecipientList recipients = new RecipientList();

    for (String address : addresses) {
      if (!TextUtils.isEmpty(address)) {
        recipients.add(Recipient.get(address, matchPhoneNumbers));
      }
    }

    return recipients;
  }

  /**
   * Create a new recipient list from a string of delimited recipient addresses.
   * @param addressString A string with addresses delimited by a semicolon
   * @param matchPhoneNumbers Passed on to {@link Recipient#get(String, boolean)}
   * @param useAsName Use the address as the name of the recipient
   */
  public static RecipientList parseAddresses(String addressString, boolean matchPhoneNumbers,
      boolean useAsName) {
    RecipientList recipients = new RecipientList();

    // Empty segments from ";;" or a trailing ";" are dropped by the isEmpty check below, so
    // "a;;b;" gives two recipients.
    for (String address : addressString.split(";")) {
      if (!TextUtils.isEmpty(address)) {
        Recipient recipient = Recipient.get(address, matchPhoneNumbers);
        if (useAsName) {
          // With useAsName the raw address, untrimmed, becomes the display name.
          recipient.setName(address);
        }
        recipients.add(recipient);
      }
    }

    return recipients;
  }

  /**
   * Create a new recipient list from a (possibly null or empty) list of uris (from a sharing action).
   * @param uris An optional list of {@code tel:} (or other) uris.
   */
  public static RecipientList fromUris(Parcelable[] uris) {
    RecipientList recipients = new RecipientList();

    // A null or empty array yields an empty list rather than null.
    if (uris != null && uris.length > 0) {
      // Add `tel:` URIs first
      for (Parcelable uri : uris) {
        // Every element is cast to Uri, so any other Parcelable type throws ClassCastException
        // here.
        Uri asUri = (Uri)uri;
        if (asUri != null && asUri.getScheme() != null) {
          String scheme = asUri.getScheme();
          if ("tel".equals(scheme)) {
            // The scheme-specific part of "tel:123" is "123"; tel recipients always match phone
            // numbers regardless of caller settings.
            recipients.add(Recipient.get(asUri.getSchemeSpecificPart(), true));
          }
        }
      }

      // Parse generic URIs for the possibility that they contain recipients.
      List<Recipient> uriRecipients = Recipient.parseUris(uris);
      // tel URIs may also be returned by parseUris, so the same address can appear twice in the
      // list.
      if (uriRecipients != null) {
        recipients.addAll(uriRecipients);
      }
    }
    return recipients;
  }

  /**
   * Create a new recipient list from a *encoded* list of addresses.
   * @param upperData The encoded address string
   * @param matchPhoneNumbers Passed on to {@link Recipient#get(String, boolean)}
   * @param charsetId The charset used to pick the parser
   */
  public static RecipientList parseEncoded(String upperData, boolean matchPhoneNumbers, int charsetId) {
    RecipientList recipients = new RecipientList();

    // parse the address into names and addresses
    AddressParser parser = AddressParser.getInstance(charsetId);
    for (AddressParser.ParsedAddress parsedAddress : parser.parse(upperData)) {
      // Entries with no address are skipped even if they carry a name.
      if (parsedAddress != null && !TextUtils.isEmpty(parsedAddress.address)) {
        Recipient recipient = Recipient.get(parsedAddress.address, matchPhoneNumbers);
        recipient.setName(parsedAddress.name);
        recipients.add(recipient);
      }
    }

    return recipients;
  }

  // PUBLIC INTERFACE FOR STORAGE

  /**
   * Join the formatted name of the recipients
   *
   * @see Recipient#getFormatted()
   */
  public String joinWith(String separator) {
    // Array length equals size, so the index never runs past it.
    String[] nameArray = new String[this.size()];

    int index = 0;
   for (Recipient recipient : this) {
     nameArray[index++] = recipient.getFormatted();
   }

   return TextUtils.join(separator, nameArray);
  }

  /**
   * @return A single string of recipient addresses delimited by a semicolon.
   */
  public String toAddressString() {
    return TextUtils.join(";", getAddresses());
  }

  // GENERAL COMPANION QUERYING

  /**
   * Returns true if one or more of the recipients have been matched.
   *
   * @see Recipient#isMatched()
   */
  public boolean hasMatching() {
    for (Recipient recipient : this) {
      if (recipient.isMatched()) {
        return true;
      }
    }
    return false;
  }

  /**
   * @return the unique, non-empty addresses of the recipients.
   */
  public String[] getAddresses() {
    // Unnormalized addresses; duplicates are exact string matches only.
    return getUniqueAddresses(false);
  }

  /**
   * @param strip Whether to normalize each address before collecting it
   * @return the unique, non-empty addresses of the recipients.
   */
  public String[] getUniqueAddresses(boolean strip) {
    List<String> list = new ArrayList<String>();
	   for (Recipient recipient : this) {
		   String address = recipient.getAddress();
		   if(strip) {
			   address = DateFormatter.normalize(address);
		   }
		   // Dedup uses List.contains, which is quadratic in the number of recipients; order of
		   // first appearance is kept.
		   if (!TextUtils.isEmpty(address) && !list.contains(address)) {
			   list.add(address);
        }
    }
    return list.toArray(new String[list.size()]);
  }

  /**
   * @return true if the other list has the same size and contains every recipient of this one.
   */
  @Override
  public boolean equals(Object object) {
    if (object == null) {
      return false;
    }
    try {
      RecipientList list = (RecipientList)object;

      // Equal size plus containment ignores order, and duplicates can make unequal lists compare
      // equal, e.g. [a,a,b] and [a,b,b].
      if (this.size() == list.size()) {
         // Check if object contents are equal
        for (Recipient recipient : this) {
          if (!list.contains(recipient)) {
            return false;
          }
        }
        return true;
      } else {
        return false;
      }
    } catch (ClassCastException e) {
      // Non-RecipientList objects fall through the cast to false.
      return false;
    }
  }
}
