// Stand-in for the verification-code widget library's listener (not served): told of each change and of a full code.
package unnamed;

public interface VerificationCodeListener {
    void onTextChanged(CharSequence s, int start, int before, int count);

    void onInputCompleted(CharSequence s);
}
