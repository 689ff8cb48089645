package i.z;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.lang.reflect.Method;

public class b extends a {
    public int i;
    public int k;
    public final int g;
    public final SparseIntArray d;
    public int j_3;
    public final Parcel e;
    public final String h;
    public final int f;

    @Override // i.z.a
    public void p(int fieldId) {
        a();
        this.i = fieldId;
        this.d.put(fieldId, this.e.dataPosition());

        e.writeInt(0);     // placeholder for the field length, filled in by a()
        e.writeInt(fieldId);
    }

    public b(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new i.f.a<String, Method>(), new i.f.a<String, Method>(), new i.f.a<String, Class>());
    }

    public b(Parcel parcel, int startPos, int endPos, String prefix, i.f.a<String, Method> readCache, i.f.a<String, Method> writeCache, i.f.a<String, Class> parcelableCreatorCache) {
        super(readCache, writeCache, parcelableCreatorCache);
        this.d = new SparseIntArray();
        this.i = -1;
        this.j_3 = 0;
        this.k = -1;
        this.e = parcel;
        this.f = startPos;
        this.g = endPos;
        this.j_3 = startPos;
        this.h = prefix;
    }

    @Override // i.z.a
    public void a() {
        int fieldId = this.i;
        // -1 means no field is open yet, so there is nothing to patch.
        if (fieldId >= 0) {
            int fieldStart = this.d.get(fieldId);
            int dataPosition = this.e.dataPosition();
            this.e.setDataPosition(fieldStart);
            // The stored length includes the 8-byte header. A field started at 100 that holds one
            // int ends at 112, so 12 is written.
            this.e.writeInt(dataPosition - fieldStart);
            this.e.setDataPosition(dataPosition);
        }
    }

    @Override // i.z.a
    public a b() {
        Parcel parcel = this.e;
        // The nested object ends where the current field ends. Before any field is read, it
        // inherits the parent's end.
        return new b(parcel, parcel.dataPosition(), this.j_3 == this.f ? this.g : this.j_3, this.h + "  ", this.a_4, this.b, this.c);
    }

    @Override // i.z.a
    public boolean f() {
        // Any nonzero value reads as true.
        if (this.e.readInt() != 0) {
            return true;
        }
        return false;
    }

    @Override // i.z.a
    public byte[] g() {
        // -1 is what r writes for a null array.
        int length = this.e.readInt();
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        this.e.readByteArray(bytes);
        return bytes;
    }

    @Override // i.z.a
    public CharSequence h() {
        return (CharSequence) TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.e);
    }

    @Override // i.z.a
    public boolean i(int fieldId) {
        while (true) {
            boolean found = true;
            int position = this.j_3;
            int end = this.g;
            if (position >= end) {
                if (this.k != fieldId) {
                    found = false;
                }
                return found;
            }
            int currentId = this.k;
            if (currentId == fieldId) {
                return true;
            }
            // Field ids are assumed to be stored in ascending order of their decimal strings, so
            // 10 sorts before 9. Once the current id sorts after the wanted one, the field is
            // treated as absent. The starting id -1 never stops the scan, since "-" sorts before
            // every digit.
            if (String.valueOf(currentId).compareTo(String.valueOf(fieldId)) > 0) {
                return false;
            }
            this.e.setDataPosition(this.j_3);
            int fieldLength = this.e.readInt();
            this.k = this.e.readInt();
            // Adding the full length lands on the next header, and the parcel is left just past
            // this field's id, ready to read its data.
            this.j_3 += fieldLength;
        }
    }

    @Override // i.z.a
    public int j() {
        return this.e.readInt();
    }

    @Override // i.z.a
    public <T extends Parcelable> T l() {
        return (T) this.e.readParcelable(b.class.getClassLoader());
    }

    @Override // i.z.a
    public String n() {
        return this.e.readString();
    }

    @Override // i.z.a
    public void q(boolean v) {
        this.e.writeInt(v ? 1 : 0);
    }

    @Override // i.z.a
    public void r(byte[] v) {
        if (v != null) {
            this.e.writeInt(v.length);
            this.e.writeByteArray(v);
            return;
        }
        this.e.writeInt(-1);
    }

    @Override // i.z.a
    public void s(CharSequence v) {
        TextUtils.writeToParcel(v, this.e, 0);
    }

    @Override // i.z.a
    public void t(int v) {
        this.e.writeInt(v);
    }

    @Override // i.z.a
    public void u(Parcelable v) {
        this.e.writeParcelable(v, 0);
    }

    @Override // i.z.a
    public void v(String v) {
        this.e.writeString(v);
    }
}
