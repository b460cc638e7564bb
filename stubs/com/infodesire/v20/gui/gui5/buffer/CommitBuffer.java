package com.infodesire.v20.gui.gui5.buffer;

public class CommitBuffer {
}
