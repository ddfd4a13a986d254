package id.co.cyvafen.flutter_sw_halal;

import kotlin.text.StringsKt;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Layar "Privasi data kesehatan". Menjelaskan data apa saja yang ditulis ke
 * Health Connect dan data kesehatan lain yang dibaca aplikasi (langkah, detak
 * jantung, tidur, dst). Konten teks statis; dibuat native (bukan Flutter).
 */
public final class PrivasiKesehatanActivity extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The app label is read at runtime, and every place the text names the app uses it.
        String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
        setTitle("Privasi data kesehatan");

        TextView tv = new TextView(this);
        // Size in sp follows the user's font scale; line spacing is 1.25 times normal.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        tv.setLineSpacing(0, 1.25f);
        // 20 dp converted to pixels; at density 2.0, for example, the padding is 40 px on each
        // side.
        int pad = (int) (20 * tv.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        // Every line starts with the same 16-space indent, and the string begins with a newline
        // and ends with whitespace; trimIndent receives it in that shape. The text is
        // static, so a change in what data is written or read needs a matching edit here.
        tv.setText(StringsKt.trimIndent(
                "\n                Cara " + appName + " memakai data Health Connect\n\n"
                        + "                DATA YANG DITULIS\n"
                        + "                " + appName + " menyalin hasil pengukuran jam tangan yang "
                        + "tersambung ke HP ini ke Health Connect: langkah, jarak, kalori aktif, "
                        + "detak jantung, tidur beserta fasenya, oksigen darah (SpO2), tekanan darah, "
                        + "suhu, variabilitas detak jantung (HRV), dan laju napas. Tujuannya supaya "
                        + "data jam Anda juga terlihat di aplikasi kesehatan lain yang Anda pakai, "
                        + "misalnya Samsung Health atau Google Fit.\n\n"
                        + "                DATA YANG DIBACA\n"
                        + "                Langkah, jarak, kalori, detak jantung, tidur, oksigen "
                        + "darah, tekanan darah, suhu, HRV, laju napas, dan berat badan dari HP atau "
                        + "aplikasi lain dibaca untuk mengisi waktu ketika jam tidak dipakai, dan "
                        + "untuk ringkasan harian. Data ini disimpan di " + appName + " dan dikirim "
                        + "ke server " + appName + " bersama data jam, sehingga ikut terlihat oleh "
                        + "layanan yang Anda ikuti (misalnya pendamping, perusahaan, atau program "
                        + "kesehatan). Data yang dibaca tidak ditulis kembali ke Health Connect.\n\n"
                        + "                YANG TIDAK DILAKUKAN\n"
                        + "                \u2022 Data tidak dijual dan tidak dipakai untuk iklan.\n"
                        + "                \u2022 Data tidak dibagikan ke pihak di luar layanan "
                        + appName + ".\n\n"
                        + "                KENDALI ANDA\n"
                        + "                Izin per jenis data bisa diatur atau dicabut kapan saja "
                        + "dari pengaturan Health Connect di HP, atau dimatikan seluruhnya di menu "
                        + "Profil \u2192 Health Connect. Data yang sudah tersalin ke Health "
                        + "Connect bisa dihapus dari aplikasi Health Connect.\n\n"
                        + "                Data kesehatan yang tersimpan di server " + appName
                        + " mengikuti kebijakan privasi aplikasi dan hanya dapat dilihat oleh "
                        + "pihak yang berwenang sesuai layanan yang Anda ikuti.\n            "));

        // The ScrollView lets the long text scroll on short screens.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(tv);
        setContentView(scroll);
    }
}
