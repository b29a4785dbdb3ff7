package androidx.lifecycle.ktx;

/**
 * 【注意】このファイルはコンパイル時に自動生成されます。　The file is automatically generated at compile-time.
 */
public final class R {
    private R() {
    }

    public static final class id {
        public static final int view_tree_lifecycle_owner = 0x7f0901d3;

        private id() {
        }
    }

}
