package com.elrorio.inet.file;

public class FilePermissions {

    public static class OwnerInfo {
        private final String owner;
        private final String group;

        public OwnerInfo(String owner, String group) {
            this.owner = owner;
            this.group = group;
        }

        public String getOwner() {
            return owner;
        }

        public String getGroup() {
            return group;
        }
    }

    private final OwnerInfo ownerInfo;

    public FilePermissions(OwnerInfo ownerInfo) {
        this.ownerInfo = ownerInfo;
    }

    public OwnerInfo getOwnerInfo() {
        return ownerInfo;
    }
}
