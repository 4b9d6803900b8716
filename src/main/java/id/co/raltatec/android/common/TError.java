package id.co.raltatec.android.common;

/**
 * Error codes shared by the SDK, numbered as the platform server reports them in its "error" field.
 */
public enum TError {
    KErrNone(0),
    KErrNotFound(-1),
    KErrGeneral(-2),
    KErrCancel(-3),
    KErrAlreadyExists(-11),
    KErrInUse(-14),
    KErrUnknown(-19),
    KErrCorrupt(-20),
    KErrAccessDenied(-21),
    KErrLocked(-22),
    KErrBadDescriptor(-38),
    KErrAbort(-39),
    KErrPermissionDenied(-46);

    private final int mNumber;

    TError(int aNumber) {
        mNumber = aNumber;
    }

    /**
     * Use this rather than ordinal(). KErrAlreadyExists has the number -11 but the ordinal 4.
     */
    public int Number() {
        return mNumber;
    }
}
