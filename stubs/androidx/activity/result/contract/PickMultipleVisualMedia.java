// Stand-in for ActivityResultContracts.PickMultipleVisualMedia (androidx.activity 1.6+, past what Debian's aapt allows here): several images through the system content chooser.
package androidx.activity.result.contract;

public class PickMultipleVisualMedia extends ActivityResultContracts.GetMultipleContents {
}
