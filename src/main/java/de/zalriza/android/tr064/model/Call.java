/*
 * Models one call-list entry and passes it between Android components as a Parcel; writeToParcel
 * and the Parcel constructor handle the same eleven fields in one fixed order. Setters turn null
 * into an empty string, Date(0) or CallType.UNSPECIFIED, and turn negative counts and durations
 * into 0. The display helpers work from two fields. The type picks which of the two numbers is
 * shown and which one is checked for a port prefix. The numeric code marks calls that isTam or
 * isFax accept, which changes icons and type filtering.
 */
package de.zalriza.android.tr064.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;

import de.zalriza.android.tr064.CallIconIds;
import de.zalriza.android.tr064.ResourceStringIds;

import java.util.Date;

public class Call implements Parcelable {

   /**
    * Parcelable requires this public static CREATOR field; Android uses it to rebuild Call objects
    * from a Parcel.
    */
   public static final Parcelable.Creator CREATOR = new CallCreator();

   protected CallType type = CallType.UNSPECIFIED;
   /**
    * Date(0), the epoch, is both the initial value and what setDate stores when given null.
    */
   protected Date date = new Date(0);
   protected String remoteNumber = "";
   protected String localNumber = "";
   protected String remoteName = "";
   protected String line = "";
   /**
    * Kept as text and parsed on demand: isTam is true for 6 or 40 to 49, isFax for 5, and
    * non-numeric text makes both false.
    */
   protected String code = "";
   protected String deviceName = "";
   protected int count = 0;
   protected int duration = 0;
   /**
    * The download path of the call's answering machine message or fax (call list field Path), ""
    * when there is none; getPath returns it.
    */
   protected String path = "";

   public Call() {

   }

   /**
    * Reads the fields in exactly the order writeToParcel writes them, so the two must change
    * together. The type comes back as an ordinal, so reordering CallType constants changes the
    * types of parcelled calls. An ordinal outside the enum throws ArrayIndexOutOfBoundsException.
    */
   public Call(final Parcel in) {
      remoteName = in.readString();
      duration = in.readInt();
      path = in.readString();
      remoteNumber = in.readString();
      localNumber = in.readString();
      line = in.readString();
      code = in.readString();
      date = new Date(in.readLong());
      count = in.readInt();
      deviceName = in.readString();
      final int ord = in.readInt();
      type = CallType.values()[ord];
   }

   /**
    * Maps the numeric type text to a CallType. For example, "3" gives OUTGOING, while "4", "abc"
    * or null give UNSPECIFIED, because Integer.parseInt throws NumberFormatException for null and
    * non-numbers.
    */
   public static CallType parseType(final String value) {
      CallType result;
      try {
         final int typeId = Integer.parseInt(value);
         switch (typeId) {
         case 1:
            result = CallType.INCOMING;
            break;
         case 2:
            result = CallType.MISSED;
            break;
         case 3:
            result = CallType.OUTGOING;
            break;
         case 9:
            result = CallType.ACTIVE_INCOMING;
            break;
         case 10:
            result = CallType.REJECTED;
            break;
         case 11:
            result = CallType.ACTIVE_OUTGOING;
            break;
         default:
            result = CallType.UNSPECIFIED;
            break;
         }
      } catch (final NumberFormatException e) {
         result = CallType.UNSPECIFIED;
      }
      return result;
   }

   public void setRemoteNumber(final String number) {
      remoteNumber = (number != null) ? number : "";
   }

   public String getRemoteNumber() {
      return remoteNumber;
   }

   public void setLocalNumber(final String number) {
      localNumber = (number != null) ? number : "";
   }

   public String getLocalNumber() {
      return localNumber;
   }

   public Date getDate() {
      return date;
   }

   public void setDate(final Date date) {
      this.date = (date != null) ? date : new Date(0);
   }

   public String getRemoteName() {
      return remoteName;
   }

   public boolean hasNoName() {
      return getRemoteName().length() == 0;
   }

   public void setRemoteName(final String name) {
      remoteName = (name != null) ? name : "";
   }

   public CallType getType() {
      return type;
   }

   public void setType(final CallType type) {
      this.type = (type != null) ? type : CallType.UNSPECIFIED;
   }

   /**
    * UNSPECIFIED as a filter matches every call. Incoming or active-incoming calls that isTam
    * accepts, and all REJECTED calls, match only the MISSED filter. So a REJECTED call gives false
    * for the REJECTED filter and true for MISSED. Every other call needs exact type equality.
    */
   public boolean matchesType(final CallType type) {
      boolean result = true;
      if (type != CallType.UNSPECIFIED) {
         if ((this.type == CallType.INCOMING || this.type == CallType.ACTIVE_INCOMING) && isTam()) {
            if (type != CallType.MISSED) {
               // Eingehende TAM-Anrufe werden nur für den Typ *Missed*
               // angezeigt
               result = false;
            }
         } else if (this.type == CallType.REJECTED) {
            if (type != CallType.MISSED) {
               result = false;
            }
         } else if (type != this.type) {
            result = false;
         }
      }
      return result;
   }

   /**
    * Incoming and active-incoming calls get a special drawable when isTam or isFax holds. The two
    * tests cannot both pass, since 5 is outside 6 and 40 to 49. All other calls fall back to the
    * icon of their CallType.
    */
   public Drawable getIcon(final Context context) {
      Drawable result;
      if ((this.type == CallType.INCOMING || this.type == CallType.ACTIVE_INCOMING) && isTam()) {
         result = context.getResources().getDrawable(CallIconIds.call_incoming_tam);
      } else if ((this.type == CallType.INCOMING || this.type == CallType.ACTIVE_INCOMING) && isFax()) {
         result = context.getResources().getDrawable(CallIconIds.call_incoming_fax);
      } else {
         result = type.getIcon(context);
      }
      return result;
   }

   public Drawable getTypeIcon(final Context context) {
      return getIcon(context);
   }

   public String getTypeLabel(final Context context) {
      return type.getLabel(context);
   }

   /**
    * The name, or the partner number for a call without one, or "Unknown" (as the call list) without either.
    */
   public String getTitle(final Context context) {
      // getDisplayNumber can be empty too (for UNSPECIFIED calls), which is why the length is
      // tested again on the next line.
      String title = hasNoName() ? getDisplayNumber() : getRemoteName();
      return title.length() == 0 ? context.getString(ResourceStringIds.unknown) : title;
   }

   /**
    * The type label and, on the next line, the date.
    */
   public String getInfoText(final Context context) {
      return getTypeLabel(context) + "\n" + getFormattedDate(context);
   }

   public String getName() {
      return getRemoteName();
   }

   public String getNumber() {
      return getDisplayNumber();
   }

   public String getPartnerNumber() {
      return getDisplayNumber();
   }

   /**
    * The four incoming-side types (active incoming, rejected, missed, incoming) yield localNumber,
    * both outgoing types yield remoteNumber, and UNSPECIFIED yields "". getTitle, getNumber and
    * getPartnerNumber all go through here.
    */
   public String getDisplayNumber() {
      String result;
      switch (getType()) {
      case ACTIVE_INCOMING:
      case REJECTED:
      case MISSED:
      case INCOMING:
         result = localNumber;
         break;
      case ACTIVE_OUTGOING:
      case OUTGOING:
         result = remoteNumber;
         break;
      default:
         result = "";
         break;
      }
      return result;
   }

   /**
    * Reads the number on the opposite side from getDisplayNumber: remoteNumber for incoming-side
    * types, localNumber for outgoing ones. The text before the first colon decides the result. For
    * example, "SIP: 123" has the colon at 3 and gives SIP, and "mobilfunk:0171" gives MOBILE.
    */
   public ConnectionType getPort() {
      ConnectionType result = ConnectionType.UNSPECIFIED;
      String number = null;
      switch (getType()) {
      case ACTIVE_INCOMING:
      case REJECTED:
      case MISSED:
      case INCOMING:
         number = remoteNumber;
         break;
      case ACTIVE_OUTGOING:
      case OUTGOING:
         number = localNumber;
         break;
      default:
         break;
      }
      if (number != null) {
         final int pos = number.indexOf(':');
         // No colon (-1) or a colon at index 0 both count as a plain number, so ":123" is
         // FIXEDLINE. An unknown prefix such as "ISDN:1" leaves UNSPECIFIED.
         if (pos < 1) {
            result = ConnectionType.FIXEDLINE;
         } else if (number.substring(0, pos).equalsIgnoreCase("SIP")) {
            result = ConnectionType.SIP;
         } else if (number.substring(0, pos).equalsIgnoreCase("Mobilfunk")) {
            result = ConnectionType.MOBILE;
         }
      }
      return result;
   }

   public String getCode() {
      return code;
   }

   public void setCode(final String code) {
      this.code = (code != null) ? code : "";
   }

   public boolean isTam() {
      boolean result = false;
      try {
         final int c = Integer.parseInt(code);
         // For example, "41" gives true and "5" gives false; empty or non-numeric text is caught
         // below as false.
         result = c == 6 || (c >= 40 && c <= 49);
      } catch (final NumberFormatException e) {
         result = false;
      }
      return result;
   }

   public boolean isFax() {
      boolean result = false;
      try {
         final int c = Integer.parseInt(code);
         result = c == 5;
      } catch (final NumberFormatException e) {
         result = false;
      }
      return result;
   }

   public String getLine() {
      return line;
   }

   public void setLine(final String line) {
      this.line = (line != null) ? line : "";
   }

   /**
    * Uses the same side as getPort. "SIP: 123" becomes "123", and a leading colon is
    * stripped too.
    */
   public String getNumberText() {
      String result = null;
      switch (getType()) {
      case ACTIVE_INCOMING:
      case REJECTED:
      case MISSED:
      case INCOMING:
         result = remoteNumber;
         break;
      case ACTIVE_OUTGOING:
      case OUTGOING:
         result = localNumber;
         break;
      default:
         break;
      }
      if (result != null) {
         final int pos = result.indexOf(':');
         // A number without a colon is returned whole and untrimmed; only text after a colon is
         // trimmed.
         if (pos >= 0) {
            result = result.substring(pos + 1).trim();
         }
      } else {
         // Reached only for UNSPECIFIED calls, where neither number is picked.
         result = "";
      }
      return result;
   }

   public int getDuration() {
      return duration;
   }

   public void setDuration(final int duration) {
      // Negative input becomes 0; setCount applies the same rule.
      this.duration = duration >= 0 ? duration : 0;
   }

   public String getPath() {
      return path;
   }

   public boolean hasPath() {
      // TextUtils.isEmpty treats both null and "" as empty.
      return !TextUtils.isEmpty(path);
   }

   public String getContactName() {
      return path;
   }

   public void setPath(final String path) {
      this.path = (path != null) ? path : "";
   }

   public String getDeviceName() {
      return deviceName;
   }

   public void setDeviceName(final String deviceName) {
      this.deviceName = (deviceName != null) ? deviceName : "";
   }

   public int getCount() {
      return count;
   }

   public void setCount(final int count) {
      this.count = count >= 0 ? count : 0;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(final Parcel dest, final int flags) {
      dest.writeString(remoteName);
      dest.writeInt(duration);
      dest.writeString(path);
      dest.writeString(remoteNumber);
      dest.writeString(localNumber);
      dest.writeString(line);
      dest.writeString(code);
      dest.writeLong(date.getTime());
      dest.writeInt(count);
      dest.writeString(deviceName);
      dest.writeInt(type.ordinal());
   }

   public String getFormattedDate(final Context context) {
      // Joins the locale's medium date format and its time format, which follows the device's 12
      // or 24 hour setting, with a single space.
      return DateFormat.getMediumDateFormat(context).format(getDate()) + " "
            + DateFormat.getTimeFormat(context).format(getDate());
   }

   public String getDurationText(final Context context) {
      // The resource format string receives the duration as its only int argument; getCountText
      // works the same way with the count.
      return String.format(context.getString(ResourceStringIds.call_log_duration_fmt), getDuration());
   }

   public String getCountText(final Context context) {
      return String.format(context.getString(ResourceStringIds.call_log_count_fmt), getCount());
   }

   @Override
   public boolean equals(final Object o) {
      // instanceof lets a subclass instance compare equal to a plain Call when the compared fields
      // agree.
      if (!(o instanceof Call)) {
         return false;
      }
      final Call c = (Call) o;
      return type == c.type && date.equals(c.date) && remoteNumber.equals(c.remoteNumber)
            && localNumber.equals(c.localNumber) && line.equals(c.line) && code.equals(c.code)
            && count == c.count && deviceName.equals(c.deviceName) && path.equals(c.path);
   }

   @Override
   public int hashCode() {
      // Combines type, date, both numbers, line, code, count, device and path; remoteName
      // and duration are left out, as in equals, which compares the same fields.
      final int prime = 31;
      int result = 17;
      result = prime * result + type.hashCode();
      result = prime * result + date.hashCode();
      result = prime * result + remoteNumber.hashCode();
      result = prime * result + localNumber.hashCode();
      result = prime * result + line.hashCode();
      result = prime * result + code.hashCode();
      result = prime * result + count;
      result = prime * result + deviceName.hashCode();
      result = prime * result + path.hashCode();
      return result;
   }
}
