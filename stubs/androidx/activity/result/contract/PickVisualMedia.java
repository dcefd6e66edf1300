// Stand-in for ActivityResultContracts.PickVisualMedia (androidx.activity 1.6+, past what Debian's aapt allows here): one image through the system content chooser.
package androidx.activity.result.contract;

public class PickVisualMedia extends ActivityResultContracts.GetContent {
}
