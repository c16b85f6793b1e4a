/*
 * A command pattern. Each ICommand forwards to IReceiver objects, with execute calling action and
 * undo calling unAction. SimpleCommand binds one receiver, MultipleCommand runs a list in
 * insertion order, and ButtonCommand maps integer keys to receivers and runs one at a time through
 * execute(int) and undo(int). ITargetInvoker and IMultipleInvoker describe objects that accept a
 * command, the latter under an integer id.
 */
package com.obvilor.app.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public interface ICommand {

    public void execute();
    public void undo();

    /**
     *
     * 接收者角色
     */
    public interface IReceiver {
        public void action();
        public void unAction();
    }

    /**
     *
     * 单一绑定命令
     */
    class SimpleCommand implements ICommand {
        /**
         * Not null-checked; execute or undo with a null receiver throws NullPointerException.
         */
        private IReceiver mReceiver;

        public static ICommand setup(IReceiver receiver){
            return new SimpleCommand(receiver);
        }

        public SimpleCommand(IReceiver receiver) {
            mReceiver = receiver;
        }

        @Override
        public void execute() {
            //具体操作
            mReceiver.action();
        }

        @Override
        public void undo() {
            //具体操作
            mReceiver.unAction();
        }
    }

    /**
     * 多接收者命令
     */
    class MultipleCommand implements ICommand {
        private ArrayList<IReceiver> receivers;

        public MultipleCommand(ArrayList<IReceiver> receiver)  {
            // Keeps the caller's list rather than a copy, so later changes to that list affect
            // this command. Duplicates in it are not removed.
            receivers = receiver;
        }
        public MultipleCommand() {
            receivers = new ArrayList<IReceiver>();
        }
        public void addReceiver(IReceiver receiver) {
            // contains uses equals, so an equal receiver is added only once.
            if (!receivers.contains(receiver)) {
                receivers.add(receiver);
            }
        }
        public void removeReceiver(IReceiver receiver) {
            receivers.remove(receiver);
        }

        @Override
        public void execute() {
            for (IReceiver receiver: receivers){
                //具体操作
                receiver.action();
            }
        }

        @Override
        public void undo() {
            // Undo runs in the same order as execute, not in reverse.
            for (IReceiver receiver: receivers){
                //具体操作
                receiver.unAction();
            }
        }
    }


    /**
     * 按键模式命令
     */
    class ButtonCommand implements ICommand {
        private final HashMap<Integer, IReceiver> commands;

        public ButtonCommand()  {
            commands = new HashMap<>();
        }

        public void addCommand(int key, IReceiver command) {
            // put replaces any receiver already bound to the key.
            commands.put(key, command);
        }

        public void removeCommand(int key) {
            commands.remove(key);
        }

        public void execute(int key) {
            // A missing key or a null receiver does nothing rather than throwing.
            if (commands.containsKey(key) && commands.get(key)!= null){
                //具体操作
                Objects.requireNonNull(commands.get(key)).action();
            }
        }

        public void undo(int key) {
            if (commands.containsKey(key)  && commands.get(key)!= null){
                //具体操作
                Objects.requireNonNull(commands.get(key)).unAction();
            }
        }

        /**
         * The no-argument execute and undo are empty; a ButtonCommand acts only through the keyed
         * versions.
         */
        @Override
        public void execute() {

        }

        @Override
        public void undo() {

        }
    }

    public interface ITargetInvoker {
        void setCommand(ICommand cmd);
    }

    public interface IMultipleInvoker {
        void setCommand(int id, ICommand cmd);
    }
}
