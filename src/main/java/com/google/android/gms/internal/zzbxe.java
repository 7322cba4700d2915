package com.google.android.gms.internal;

import java.io.IOException;
import java.util.Arrays;

public final class zzbxe extends zzbyd<zzbxe> {
    public zza[] zzcuV;
    public int zzcuM;
    public long zzcuN;

    public static final class zza extends zzbyd<zza> {
        private static volatile zza[] zzcuW;
        public byte[] content;
        public String zzaGP;
        public String type;

        public zza() {
            this.zzaGP = "";
            this.type = "";
            this.content = zzbym.zzcwW;
            this.zzcwL = -1;
        }

        public static zza zzac(byte[] data) throws zzbyi {
            return zzbyj.zza(new zza(), data);
        }

        public static zza[] zzaeP() {
            if (zzcuW == null) {
                synchronized (zzbyh.zzcwK) {
                    if (zzcuW == null) {
                        zzcuW = new zza[0];
                    }
                }
            }
            return zzcuW;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof zza)) {
                return false;
            }
            zza other = (zza) o;
            if (this.zzaGP == null) {
                if (other.zzaGP != null) {
                    return false;
                }
            } else if (!this.zzaGP.equals(other.zzaGP)) {
                return false;
            }
            if (this.type == null) {
                if (other.type != null) {
                    return false;
                }
            } else if (!this.type.equals(other.type)) {
                return false;
            }
            if (!Arrays.equals(this.content, other.content)) {
                return false;
            }
            if (this.zzcwC == null || this.zzcwC.isEmpty()) {
                if (other.zzcwC == null || other.zzcwC.isEmpty()) {
                    return true;
                }
                return false;
            }
            if (!this.zzcwC.equals(other.zzcwC)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int i = 0;
            int hashCode = ((((((this.zzaGP == null ? 0 : this.zzaGP.hashCode()) + ((getClass().getName().hashCode() + 527) * 31)) * 31) + (this.type == null ? 0 : this.type.hashCode())) * 31) + Arrays.hashCode(this.content)) * 31;
            if (!(this.zzcwC == null || this.zzcwC.isEmpty())) {
                i = this.zzcwC.hashCode();
            }
            return hashCode + i;
        }

        @Override
        public void zza(zzbyc output) throws IOException {
            if (!(this.zzaGP == null || this.zzaGP.equals(""))) {
                output.zzq(1, this.zzaGP);
            }
            if (!(this.type == null || this.type.equals(""))) {
                output.zzq(2, this.type);
            }
            if (!Arrays.equals(this.content, zzbym.zzcwW)) {
                output.zzb(3, this.content);
            }
            super.zza(output);
        }

        public zza zzas(zzbyb input) throws IOException {
            while (true) {
                int tag = input.zzaeW();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        this.zzaGP = input.readString();
                        break;
                    case 18:
                        this.type = input.readString();
                        break;
                    case 26:
                        this.content = input.readBytes();
                        break;
                    default:
                        if (!super.zza(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        @Override
        public zzbyj zzb(zzbyb input) throws IOException {
            return zzas(input);
        }

        @Override
        protected int zzu() {
            int size = super.zzu();
            if (!(this.zzaGP == null || this.zzaGP.equals(""))) {
                size += zzbyc.zzr(1, this.zzaGP);
            }
            if (!(this.type == null || this.type.equals(""))) {
                size += zzbyc.zzr(2, this.type);
            }
            if (Arrays.equals(this.content, zzbym.zzcwW)) {
                return size;
            }
            return size + zzbyc.zzc(3, this.content);
        }
    }

    public zzbxe() {
        this.zzcuM = 0;
        this.zzcuN = 0;
        this.zzcuV = zza.zzaeP();
        this.zzcwL = -1;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof zzbxe)) {
            return false;
        }
        zzbxe other = (zzbxe) o;
        if (this.zzcuM != other.zzcuM) {
            return false;
        }
        if (this.zzcuN != other.zzcuN) {
            return false;
        }
        if (!zzbyh.equals(this.zzcuV, other.zzcuV)) {
            return false;
        }
        if (this.zzcwC == null || this.zzcwC.isEmpty()) {
            if (other.zzcwC == null || other.zzcwC.isEmpty()) {
                return true;
            }
            return false;
        }
        if (!this.zzcwC.equals(other.zzcwC)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int i = 0;
        int hashCode = (((((((getClass().getName().hashCode() + 527) * 31) + this.zzcuM) * 31) + ((int) (this.zzcuN ^ (this.zzcuN >>> 32)))) * 31) + zzbyh.hashCode(this.zzcuV)) * 31;
        if (!(this.zzcwC == null || this.zzcwC.isEmpty())) {
            i = this.zzcwC.hashCode();
        }
        return hashCode + i;
    }

    @Override
    public void zza(zzbyc output) throws IOException {
        int i = 0;
        if (this.zzcuM != 0) {
            output.zzJ(1, this.zzcuM);
        }
        if (this.zzcuN != 0) {
            output.zzb(3, this.zzcuN);
        }
        if (this.zzcuV != null && this.zzcuV.length > 0) {
            while (i < this.zzcuV.length) {
                zza element = this.zzcuV[i];
                if (element != null) {
                    output.zza(4, element);
                }
                i++;
            }
        }
        super.zza(output);
    }

    public zzbxe zzar(zzbyb input) throws IOException {
        while (true) {
            int tag = input.zzaeW();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    int value = input.zzafa();
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            this.zzcuM = value;
                            break;
                        default:
                            break;
                    }
                    break;
                case 24:
                    this.zzcuN = input.zzaeZ();
                    break;
                case 34:
                    int arrLen = zzbym.zzb(input, 34);
                    int current = this.zzcuV == null ? 0 : this.zzcuV.length;
                    int newArrLen = arrLen + current;
                    zza[] newArr = new zza[newArrLen];
                    if (current != 0) {
                        System.arraycopy(this.zzcuV, 0, newArr, 0, current);
                    }
                    int i = current;
                    while (i < newArr.length - 1) {
                        newArr[i] = new zza();
                        input.zza(newArr[i]);
                        input.zzaeW();
                        i++;
                    }
                    zza tail = new zza();
                    newArr[i] = tail;
                    input.zza(tail);
                    this.zzcuV = newArr;
                    break;
                default:
                    if (!super.zza(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    @Override
    public zzbyj zzb(zzbyb input) throws IOException {
        return zzar(input);
    }

    @Override
    protected int zzu() {
        int size = super.zzu();
        if (this.zzcuM != 0) {
            size += zzbyc.zzL(1, this.zzcuM);
        }
        if (this.zzcuN != 0) {
            size += zzbyc.zzf(3, this.zzcuN);
        }
        if (this.zzcuV == null || this.zzcuV.length <= 0) {
            return size;
        }
        int i = 0;
        while (i < this.zzcuV.length) {
            zza element = this.zzcuV[i];
            if (element != null) {
                size += zzbyc.zzc(4, element);
            }
            i++;
        }
        return size;
    }
}
