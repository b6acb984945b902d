/*
 * Declares the chat screen's binding type: public final references to the header, message list,
 * input row, separators and progress bar, plus a protected slot for the DialogViewModel. The
 * constructor only stores the view references it is given. ChatDialogBindingImpl supplies them
 * from its mapped view array and implements setViewModel, which stores and observes the model.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renvodor.dialogues.viewModels.DialogViewModel;

public abstract class ChatDialogBinding extends ViewDataBinding {
    /**
     * Protected, so ChatDialogBindingImpl and ChatDialogTextListener, both in this package, can
     * read the current model at the moment they act on it.
     */
    protected DialogViewModel viewModel;

    public final ConstraintLayout bottomLayout;

    public final EditText messageInput;

    public final ImageView sendButton;

    public final RelativeLayout headerLayout;

    public final RecyclerView messagesRecycler;

    public final View bottomSeparator;

    public final View headerSeparator;

    public final ProgressBar progressBar;

    protected ChatDialogBinding(Object binding, View root, int bindingLocalFieldCount, ConstraintLayout bottomLayout, EditText messageInput, ImageView sendButton, RelativeLayout headerLayout, RecyclerView messagesRecycler, View bottomSeparator, View headerSeparator, ProgressBar progressBar) {
        super(binding, root, bindingLocalFieldCount);
        this.bottomLayout = bottomLayout;
        this.messageInput = messageInput;
        this.sendButton = sendButton;
        this.headerLayout = headerLayout;
        this.messagesRecycler = messagesRecycler;
        this.bottomSeparator = bottomSeparator;
        this.headerSeparator = headerSeparator;
        this.progressBar = progressBar;
    }

    public abstract void setViewModel(DialogViewModel viewModel);

}
