/*
 * Rebuilds parcelable objects from an Android Parcel as one of 30 result types, chosen by the
 * integer kind fixed at construction. createFromParcel and newArray both switch on that same
 * value, so each kind must name the same type in both methods. Most branches walk a tagged record:
 * they take an end bound from e_2.O, read one int header per field, dispatch on its low 16 bits to
 * a reader call, and hand unmatched ids to e_2.L. Seven branches instead read one string and look
 * it up with the target type's a method, returning null after passing any lookup exception to
 * ErrorReporter.report. Kind 0 uses plain Parcel reads in a fixed order.
 */
package app.parcel;

import android.accounts.Account;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;

import com.bumptech.glide.e_2;
import com.google.android.gms.fido.common.Transport;
import com.google.android.gms.internal.fido.zzgx;

import transport.TransportException;
import fido.Attachment;
import fido.Badge;
import fido.Blob;
import fido.Chunks;
import fido.Code;
import fido.Device;
import fido.ChoiceException;
import fido.ChoiceType;
import fido.Enabled;
import fido.ExtendedRecord;
import fido.Extension;
import fido.Flag;
import fido.Group;
import fido.Identifier;
import fido.IdentifierException;
import fido.Info;
import fido.KeyType;
import fido.KeyTypeException;
import fido.Label;
import fido.LabeledValue;
import fido.Language;
import fido.LocaleException;
import fido.Measure;
import fido.Metadata;
import fido.NamedItem;
import fido.Payload;
import fido.Record;
import fido.Signature;
import fido.Tag;
import fido.TagException;
import fido.Timestamp;
import fido.Title;
import fido.TokenInfo;
import fido.ValueException;
import fido.ValueType;
import fido.BoolFlag;
import fido.Toggle;
import util.ErrorReporter;
import app.auth.AccountInfo;
import app.auth.AuthDetails;
import app.auth.CapabilityList;

import java.util.ArrayList;

/**
 * One creator for many parcelable types; {@code kind} selects the type.
 */
public final class MultiParcelCreator implements Parcelable.Creator {
    /**
     * Selects the branch in both methods and cannot change after construction, so one instance
     * always yields one type. Values 0 to 28 pick an explicit case, and every other value,
     * negatives included, falls to the default branches that build Measure.
     */
    public final int kind;

    /**
     * No range check is made, so an out-of-range kind is accepted here and is only handled later
     * by the default branches.
     */
    public MultiParcelCreator(int kind) {
        this.kind = kind;
    }

    /**
     * Reads from the parcel's current position onward. In the tagged branches, fields missing from
     * the parcel keep their initial null, 0 or false. A field id seen twice overwrites the earlier
     * value, so the last occurrence wins.
     */
    @Override
    public Object createFromParcel(Parcel parcel) {

        // Each case must return the type that newArray lists under the same number; changing one
        // switch without the other makes the elements and the arrays disagree.
        switch (kind) {
            case 0: {
                // Kind 0 has no header loop, so the sender, the intent and two ints must appear in
                // exactly this order. The two ints reach PendingRequest in the order they were
                // read.
                Parcelable senderParcelable = parcel.readParcelable(IntentSender.class.getClassLoader());
                // Calling getClass throws NullPointerException when the parcel held a null sender,
                // so a missing sender fails here rather than inside PendingRequest. The intent
                // read next has no such check and may be null.
                senderParcelable.getClass();
                IntentSender sender = (IntentSender) senderParcelable;
                Intent intent = (Intent) parcel.readParcelable(Intent.class.getClassLoader());
                int firstValue = parcel.readInt();
                int secondValue = parcel.readInt();
                return new PendingRequest(sender, intent, firstValue, secondValue);
            }
            case 1: {
                // The read name is resolved with Transport.a. A TransportException goes to
                // ErrorReporter.report and the branch returns null, so callers must accept a null
                // element instead of an exception.
                String name = parcel.readString();
                Transport transport;
                try {
                    transport = Transport.a(name);
                } catch (TransportException e) {
                    ErrorReporter.report(e);
                    transport = null;
                }
                return transport;
            }
            case 2: {
                // The value stored in end bounds the field loop below; the same value is passed to
                // e_2.p once the loop exits.
                int end = e_2.O(parcel);
                String text = null;
                String extraText = null;
                int version = 0;
                int type = 0;
                int number = 0;
                long time = 0L;

                // Each pass reads one header int and hands it, with the parcel, to a reader call.
                // The loop only ends once dataPosition reaches end, so each reader must move the
                // position forward.
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    // Casting to char keeps only the low 16 bits of the header, so 0x00080003 and
                    // 0x00200003 both select case 3. Ids 1 to 6 map to version, time, text, type,
                    // number and extraText, the same order the AuthDetails constructor takes.
                    switch ((char) readInt) {
                        case 1:
                            version = e_2.C(readInt, parcel);
                            break;
                        case 2:
                            time = e_2.E(readInt, parcel);
                            break;
                        case 3:
                            text = e_2.k(readInt, parcel);
                            break;
                        case 4:
                            type = e_2.C(readInt, parcel);
                            break;
                        case 5:
                            number = e_2.C(readInt, parcel);
                            break;
                        case 6:
                            extraText = e_2.k(readInt, parcel);
                            break;
                        // Any other id, including 0 and ids above 6, is handed to e_2.L with its
                        // header instead of being read here.
                        default:
                            e_2.L(readInt, parcel);
                            break;
                    }
                }
                e_2.p(end, parcel);
                return new AuthDetails(version, time, text, type, number, extraText);
            }
            case 3: {
                int end = e_2.O(parcel);
                String name = null;
                int version = 0;
                int number = 0;
                Account account = null;

                // Same loop as kind 2, written as nested ifs. Id 1 is version, 2 is number, 3 is
                // name, and 4 is an Account built through Account.CREATOR. The constructor takes
                // them as version, number, name, account.
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    char c = (char) readInt;
                    if (c == 1) {
                        version = e_2.C(readInt, parcel);
                    } else if (c != 2) {
                        if (c != 3) {
                            if (c != 4) {
                                e_2.L(readInt, parcel);
                            } else {
                                account = (Account) e_2.j(parcel, readInt, Account.CREATOR);
                            }
                        } else {
                            name = e_2.k(readInt, parcel);
                        }
                    } else {
                        number = e_2.C(readInt, parcel);
                    }
                }
                e_2.p(end, parcel);
                return new AccountInfo(version, number, name, account);
            }
            case 4: {
                int end = e_2.O(parcel);
                // The raw ArrayList type means the element type is not checked at compile time
                // here.
                ArrayList list = null;
                int version = 0;

                // Id 1 sets version and id 2 reads a list through AuthDetails.CREATOR. Without id
                // 2 the CapabilityList gets a null list, not an empty one.
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    char c = (char) readInt;
                    if (c != 1) {
                        if (c != 2) {
                            e_2.L(readInt, parcel);
                        } else {
                            list = e_2.n(parcel, readInt, AuthDetails.CREATOR);
                        }
                    } else {
                        version = e_2.C(readInt, parcel);
                    }
                }
                e_2.p(end, parcel);
                return new CapabilityList(version, list);
            }
            case 5: {
                // Same lookup pattern as kind 1, for KeyType with KeyTypeException, again
                // returning null on failure.
                String name = parcel.readString();
                KeyType keyType;
                try {
                    keyType = KeyType.a(name);
                } catch (KeyTypeException e) {
                    ErrorReporter.report(e);
                    keyType = null;
                }
                return keyType;
            }
            case 6: {
                // Kinds 6, 8, 9 and 26 share this one-field shape: id 1 holds a boolean read with
                // e_2.y, and only the result type differs (BoolFlag, Enabled, Toggle, Flag). An
                // absent field leaves false.
                int end = e_2.O(parcel);
                boolean value = false;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    if ((char) readInt != 1) {
                        e_2.L(readInt, parcel);
                    } else {
                        value = e_2.y(readInt, parcel);
                    }
                }
                e_2.p(end, parcel);
                return new BoolFlag(value);
            }
            case 7: {
                int end = e_2.O(parcel);
                // Single long under id 1; with no id 1 in the record the Timestamp gets 0.
                long value = 0L;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    if ((char) readInt != 1) {
                        e_2.L(readInt, parcel);
                    } else {
                        value = e_2.E(readInt, parcel);
                    }
                }
                e_2.p(end, parcel);
                return new Timestamp(value);
            }
            case 8: {
                int end = e_2.O(parcel);
                // Boolean shape of kind 6, producing Enabled.
                boolean value = false;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    if ((char) readInt != 1) {
                        e_2.L(readInt, parcel);
                    } else {
                        value = e_2.y(readInt, parcel);
                    }
                }
                e_2.p(end, parcel);
                return new Enabled(value);
            }
            case 9: {
                int end = e_2.O(parcel);
                // Boolean shape of kind 6, producing Toggle.
                boolean value = false;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    if ((char) readInt != 1) {
                        e_2.L(readInt, parcel);
                    } else {
                        value = e_2.y(readInt, parcel);
                    }
                }
                e_2.p(end, parcel);
                return new Toggle(value);
            }
            case 10: {
                int end = e_2.O(parcel);
                // Single string under id 1, the same shape as kind 22; an absent field gives Title
                // a null value.
                String value = null;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    if ((char) readInt != 1) {
                        e_2.L(readInt, parcel);
                    } else {
                        value = e_2.k(readInt, parcel);
                    }
                }
                e_2.p(end, parcel);
                return new Title(value);
            }
            case 11: {
                int end = e_2.O(parcel);
                // Ids 1, 2 and 3 hold byte arrays and id 4 holds the int. The constructor takes
                // the three arrays first and the int last, matching the ids in order.
                int number = 0;
                byte[] firstBytes = null;
                byte[] secondBytes = null;
                byte[] thirdBytes = null;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    char c = (char) readInt;
                    if (c != 1) {
                        if (c != 2) {
                            if (c != 3) {
                                if (c != 4) {
                                    e_2.L(readInt, parcel);
                                } else {
                                    number = e_2.C(readInt, parcel);
                                }
                            } else {
                                thirdBytes = e_2.h(readInt, parcel);
                            }
                        } else {
                            secondBytes = e_2.h(readInt, parcel);
                        }
                    } else {
                        firstBytes = e_2.h(readInt, parcel);
                    }
                }
                e_2.p(end, parcel);
                // Each array is converted only when present, so a missing field stays null instead
                // of being wrapped. Offset 0 and the full length are passed, so the whole array is
                // used.
                zzgx first = firstBytes == null ? null : zzgx.zzl(firstBytes, 0, firstBytes.length);
                zzgx second = secondBytes == null ? null : zzgx.zzl(secondBytes, 0, secondBytes.length);
                zzgx third = thirdBytes == null ? null : zzgx.zzl(thirdBytes, 0, thirdBytes.length);
                return new Blob(first, second, third, number);
            }
            case 12: {
                int end = e_2.O(parcel);
                byte[][] chunks = null;
                // Only id 1 is read in this kind, and its nested layout is parsed inline rather
                // than through a single reader call.
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    if ((char) readInt != 1) {
                        e_2.L(readInt, parcel);
                    } else {
                        int readSize = e_2.G(readInt, parcel);
                        // readSize and the position right after it are captured before the nested
                        // data is read, so the end of this field can be found from these two
                        // values alone.
                        int dataPosition = parcel.dataPosition();
                        if (readSize != 0) {
                            // The first int is the count of inner arrays, and each inner array is
                            // then read with createByteArray in turn. A count of 3 gives a
                            // byte[3][] filled in order.
                            int count = parcel.readInt();
                            byte[][] arrays = new byte[count][];
                            for (int index = 0; index < count; index++) {
                                arrays[index] = parcel.createByteArray();
                            }
                            // Moves to exactly readSize bytes past where the field's data began,
                            // whatever the inner reads consumed, so the outer loop resumes at the
                            // next header. With dataPosition 100 and readSize 24, the next header
                            // is read at 124.
                            parcel.setDataPosition(dataPosition + readSize);
                            chunks = arrays;
                        } else {
                            // an empty field drops what was read before
                            chunks = null;
                        }
                    }
                }
                e_2.p(end, parcel);
                return new Chunks(chunks);
            }
            case 13: {
                NamedItem namedItem = null;
                TokenInfo tokenInfo = null;
                byte[] bytes = null;
                ArrayList values = null;
                Double number = null;
                ArrayList devices = null;
                Info info = null;
                Integer integer = null;
                Label label = null;
                String text = null;
                Attachment attachment = null;
                String extraText = null;
                ResultReceiver receiver = null;
                int end = e_2.O(parcel);
                // Payload's fields start at id 2. Id 1 has no case, so it goes to the default
                // branch like any unknown id.
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    switch ((char) readInt) {
                        // Ids 2, 3, 8, 10, 12 and 14 each hold one nested parcelable built through
                        // that type's CREATOR. Ids 5 and 7 hold lists built through
                        // LabeledValue.CREATOR and Device.CREATOR.
                        case 2:
                            namedItem =
                                    (NamedItem) e_2.j(parcel, readInt, NamedItem.CREATOR);
                            break;
                        case 3:
                            tokenInfo =
                                    (TokenInfo) e_2.j(parcel, readInt, TokenInfo.CREATOR);
                            break;
                        case 4:
                            bytes =
                                    e_2.h(readInt, parcel);
                            break;
                        case 5:
                            values =
                                    e_2.n(parcel, readInt, LabeledValue.CREATOR);
                            break;
                        case 6:
                            // Ids 6 and 9 fill a boxed Double and a boxed Integer, so an absent
                            // field stays null rather than 0, unlike the primitive fields in other
                            // kinds.
                            number =
                                    e_2.A(readInt, parcel);
                            break;
                        case 7:
                            devices =
                                    e_2.n(parcel, readInt, Device.CREATOR);
                            break;
                        case 8:
                            info =
                                    (Info) e_2.j(parcel, readInt, Info.CREATOR);
                            break;
                        case 9:
                            integer =
                                    e_2.D(readInt, parcel);
                            break;
                        case 10:
                            label =
                                    (Label) e_2.j(parcel, readInt, Label.CREATOR);
                            break;
                        case 11:
                            text =
                                    e_2.k(readInt, parcel);
                            break;
                        case 12:
                            attachment =
                                    (Attachment) e_2.j(parcel, readInt, Attachment.CREATOR);
                            break;
                        case 13:
                            extraText =
                                    e_2.k(readInt, parcel);
                            break;
                        case 14:
                            receiver =
                                    (ResultReceiver) e_2.j(parcel, readInt, ResultReceiver.CREATOR);
                            break;
                        default:
                            e_2.L(readInt, parcel);
                            break;
                    }
                }
                e_2.p(end, parcel);
                // The thirteen values are passed in id order, from 2 to 14.
                return new Payload(namedItem, tokenInfo, bytes, values, number, devices, info, integer, label, text, attachment, extraText, receiver);
            }
            case 14: {
                String first = null;
                String second = null;
                byte[] bytes = null;
                Metadata metadata = null;
                Signature signature = null;
                Extension extension = null;
                Badge badge = null;
                String third = null;
                // Ids 1 to 8 fill the eight Record arguments in that order. Id 9 has a case of its
                // own, so it never reaches e_2.L.
                int end = e_2.O(parcel);
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    switch ((char) readInt) {
                        case 1:
                            first = e_2.k(readInt, parcel);
                            break;
                        case 2:
                            second = e_2.k(readInt, parcel);
                            break;
                        case 3:
                            bytes = e_2.h(readInt, parcel);
                            break;
                        case 4:
                            metadata = (Metadata) e_2.j(parcel, readInt, Metadata.CREATOR);
                            break;
                        case 5:
                            signature = (Signature) e_2.j(parcel, readInt, Signature.CREATOR);
                            break;
                        case 6:
                            extension = (Extension) e_2.j(parcel, readInt, Extension.CREATOR);
                            break;
                        case 7:
                            badge = (Badge) e_2.j(parcel, readInt, Badge.CREATOR);
                            break;
                        case 8:
                            third = e_2.k(readInt, parcel);
                            break;
                        case 9:
                            // read but not used
                            e_2.k(readInt, parcel);
                            break;
                        default:
                            e_2.L(readInt, parcel);
                            break;
                    }
                }
                e_2.p(end, parcel);
                return new Record(first, second, bytes, metadata, signature, extension, badge, third);
            }
            case 15: {
                String text = null;
                byte[] bytes = null;
                ArrayList transports = null;
                int end = e_2.O(parcel);
                // Device fields start at id 2: 2 is text, 3 is bytes and 4 is a list built with
                // Transport.CREATOR. Id 1 falls to e_2.L.
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    char c = (char) readInt;
                    if (c != 2) {
                        if (c != 3) {
                            if (c != 4) {
                                e_2.L(readInt, parcel);
                            } else {
                                transports = e_2.n(parcel, readInt, Transport.CREATOR);
                            }
                        } else {
                            bytes = e_2.h(readInt, parcel);
                        }
                    } else {
                        text = e_2.k(readInt, parcel);
                    }
                }
                e_2.p(end, parcel);
                return new Device(text, bytes, transports);
            }
            case 16: {
                String text = null;
                Integer integer = null;
                int end = e_2.O(parcel);
                // Id 2 is the text and id 3 a boxed Integer; id 1 and all other ids go to e_2.L.
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    char c = (char) readInt;
                    if (c == 2) {
                        text = e_2.k(readInt, parcel);
                    } else if (c != 3) {
                        e_2.L(readInt, parcel);
                    } else {
                        integer = e_2.D(readInt, parcel);
                    }
                }
                e_2.p(end, parcel);
                // Unboxing requires id 3 to have appeared. Otherwise integer is still null and
                // this line throws NullPointerException instead of returning a LabeledValue.
                int intValue = integer;
                return new LabeledValue(text, intValue);
            }
            case 17: {
                byte[] bytes = null;
                Double number = null;
                String text = null;
                ArrayList devices = null;
                Integer integer = null;
                Label label = null;
                String secondText = null;
                Attachment attachment = null;
                Long longValue = null;
                String thirdText = null;
                ResultReceiver receiver = null;

                // Many values match Payload's but sit under other ids: bytes is 2 here and 4 in
                // Payload, and receiver is 12 here and 14 there, so the two id tables cannot be
                // shared. Id 10 reads a boxed Long that stays null when absent.
                int end = e_2.O(parcel);
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    switch ((char) readInt) {
                        case 2:
                            bytes = e_2.h(readInt, parcel);
                            break;
                        case 3:
                            number = e_2.A(readInt, parcel);
                            break;
                        case 4:
                            text = e_2.k(readInt, parcel);
                            break;
                        case 5:
                            devices = e_2.n(parcel, readInt, Device.CREATOR);
                            break;
                        case 6:
                            integer = e_2.D(readInt, parcel);
                            break;
                        case 7:
                            label = (Label) e_2.j(parcel, readInt, Label.CREATOR);
                            break;
                        case 8:
                            secondText = e_2.k(readInt, parcel);
                            break;
                        case 9:
                            attachment = (Attachment) e_2.j(parcel, readInt, Attachment.CREATOR);
                            break;
                        case 10:
                            longValue = e_2.F(readInt, parcel);
                            break;
                        case 11:
                            thirdText = e_2.k(readInt, parcel);
                            break;
                        case 12:
                            receiver = (ResultReceiver) e_2.j(parcel, readInt, ResultReceiver.CREATOR);
                            break;
                        default:
                            e_2.L(readInt, parcel);
                            break;
                    }
                }
                e_2.p(end, parcel);
                // The eleven arguments follow id order, from 2 to 12.
                return new ExtendedRecord(bytes, number, text, devices, integer, label, secondText, attachment, longValue, thirdText, receiver);
            }
            case 18: {
                String first = null;
                String second = null;
                String third = null;

                // Ids 2, 3 and 4 are three strings passed to NamedItem in that order; id 1 has no
                // case.
                int end = e_2.O(parcel);
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    char c = (char) readInt;
                    if (c == 2) {
                        first = e_2.k(readInt, parcel);
                    } else if (c == 3) {
                        second = e_2.k(readInt, parcel);
                    } else if (c != 4) {
                        e_2.L(readInt, parcel);
                    } else {
                        third = e_2.k(readInt, parcel);
                    }
                }
                e_2.p(end, parcel);
                return new NamedItem(first, second, third);
            }
            case 19: {
                // Same lookup pattern as kind 1, for ValueType with ValueException, returning null
                // on failure.
                String name = parcel.readString();
                ValueType valueType;
                try {
                    valueType = ValueType.a(name);
                } catch (ValueException e2) {
                    ErrorReporter.report(e2);
                    valueType = null;
                }
                return valueType;
            }
            case 20: {
                byte[] bytes = null;
                String first = null;
                String second = null;
                String third = null;

                // Id order and argument order differ here: bytes is id 2 but the last argument,
                // and ids 3, 4 and 5 become the three strings. A record holding only ids 3 and 2
                // builds TokenInfo(first, null, null, bytes).
                int end = e_2.O(parcel);
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    char c = (char) readInt;
                    if (c == 2) {
                        bytes = e_2.h(readInt, parcel);
                    } else if (c != 3) {
                        if (c != 4) {
                            if (c != 5) {
                                e_2.L(readInt, parcel);
                            } else {
                                third = e_2.k(readInt, parcel);
                            }
                        } else {
                            second = e_2.k(readInt, parcel);
                        }
                    } else {
                        first = e_2.k(readInt, parcel);
                    }
                }
                e_2.p(end, parcel);
                return new TokenInfo(first, second, third, bytes);
            }
            case 21: {
                String name = parcel.readString();
                Language language;
                try {
                    // Only this lookup replaces a null name with an empty string before the call.
                    // The other lookup branches pass the read string on unchanged, null included.
                    language = Language.a(name == null ? "" : name);
                } catch (LocaleException e3) {
                    ErrorReporter.report(e3);
                    language = null;
                }
                return language;
            }
            case 22: {
                String value = null;

                // Single string under id 1, the same shape as kind 10, producing Code.
                int end = e_2.O(parcel);
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    if ((char) readInt != 1) {
                        e_2.L(readInt, parcel);
                    } else {
                        value = e_2.k(readInt, parcel);
                    }
                }
                e_2.p(end, parcel);
                return new Code(value);
            }
            case 23: {
                // Same lookup pattern as kind 1, for Identifier with IdentifierException.
                String name = parcel.readString();
                Identifier identifier;
                try {
                    identifier = Identifier.a(name);
                } catch (IdentifierException e4) {
                    ErrorReporter.report(e4);
                    identifier = null;
                }
                return identifier;
            }
            case 24: {
                String first = null;
                String second = null;

                // Id 2 becomes the first string and id 3 the second, which is the order Label
                // takes them in.
                int end = e_2.O(parcel);
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    char c = (char) readInt;
                    if (c == 2) {
                        first = e_2.k(readInt, parcel);
                    } else if (c != 3) {
                        e_2.L(readInt, parcel);
                    } else {
                        second = e_2.k(readInt, parcel);
                    }
                }
                e_2.p(end, parcel);
                return new Label(first, second);
            }
            case 25: {
                // Same lookup pattern, for ChoiceType with ChoiceException.
                String name = parcel.readString();
                ChoiceType choiceType;
                try {
                    choiceType = ChoiceType.a(name);
                } catch (ChoiceException e5) {
                    ErrorReporter.report(e5);
                    choiceType = null;
                }
                return choiceType;
            }
            case 26: {
                int end = e_2.O(parcel);
                // Boolean shape of kind 6, producing Flag.
                boolean value = false;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    if ((char) readInt != 1) {
                        e_2.L(readInt, parcel);
                    } else {
                        value = e_2.y(readInt, parcel);
                    }
                }
                e_2.p(end, parcel);
                return new Flag(value);
            }
            case 27: {
                // Same lookup pattern, for Tag with TagException.
                String name = parcel.readString();
                Tag tag;
                try {
                    tag = Tag.a(name);
                } catch (TagException e6) {
                    ErrorReporter.report(e6);
                    tag = null;
                }
                return tag;
            }
            case 28: {
                ArrayList measures = null;
                // Id 1 is a list read with Measure.CREATOR; a Group whose record lacks it holds
                // null.
                int end = e_2.O(parcel);
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    if ((char) readInt != 1) {
                        e_2.L(readInt, parcel);
                    } else {
                        measures = e_2.n(parcel, readInt, Measure.CREATOR);
                    }
                }
                e_2.p(end, parcel);
                return new Group(measures);
            }
            default: {
                // Reached for every kind outside 0 to 28 and builds Measure; the default in
                // newArray also returns Measure arrays, so the two stay paired.
                int end = e_2.O(parcel);
                short s = 0;
                short s2 = 0;
                int number = 0;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    char c = (char) readInt;
                    if (c != 1) {
                        if (c != 2) {
                            if (c != 3) {
                                e_2.L(readInt, parcel);
                            } else {
                                // Ids 2 and 3 first pass the header and 4 to e_2.Q, then read a
                                // plain int straight from the parcel, unlike id 1, which uses a
                                // single reader call.
                                e_2.Q(parcel, readInt, 4);
                                // The cast keeps the low 16 bits as a signed short: 70000 becomes
                                // 4464 and 40000 becomes -25536.
                                s2 = (short) parcel.readInt();
                            }
                        } else {
                            e_2.Q(parcel, readInt, 4);
                            s = (short) parcel.readInt();
                        }
                    } else {
                        number = e_2.C(readInt, parcel);
                    }
                }
                e_2.p(end, parcel);
                // Measure takes id 1's int first, then the shorts from ids 2 and 3.
                return new Measure(number, s, s2);
            }
        }
    }

    /**
     * Allocates an array of the type createFromParcel builds for the same kind. A negative size
     * throws NegativeArraySizeException at the array creation.
     */
    @Override
    public Object[] newArray(int size) {

        switch (kind) {
            case 0:
                return new PendingRequest[size];
            case 1:
                return new Transport[size];
            case 2:
                return new AuthDetails[size];
            case 3:
                return new AccountInfo[size];
            case 4:
                return new CapabilityList[size];
            case 5:
                return new KeyType[size];
            case 6:
                return new BoolFlag[size];
            case 7:
                return new Timestamp[size];
            case 8:
                return new Enabled[size];
            case 9:
                return new Toggle[size];
            case 10:
                return new Title[size];
            case 11:
                return new Blob[size];
            case 12:
                return new Chunks[size];
            case 13:
                return new Payload[size];
            case 14:
                return new Record[size];
            case 15:
                return new Device[size];
            case 16:
                return new LabeledValue[size];
            case 17:
                return new ExtendedRecord[size];
            case 18:
                return new NamedItem[size];
            case 19:
                return new ValueType[size];
            case 20:
                return new TokenInfo[size];
            case 21:
                return new Language[size];
            case 22:
                return new Code[size];
            case 23:
                return new Identifier[size];
            case 24:
                return new Label[size];
            case 25:
                return new ChoiceType[size];
            case 26:
                return new Flag[size];
            case 27:
                return new Tag[size];
            case 28:
                return new Group[size];
            // Matches the default in createFromParcel, so any kind outside 0 to 28 produces
            // Measure arrays.
            default:
                return new Measure[size];
        }
    }
}
