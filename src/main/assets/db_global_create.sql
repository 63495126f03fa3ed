-- Schema of the global database (global.db), version 3.
CREATE TABLE [Ad] ([aid] BIGINT NOT NULL,[type] INT NOT NULL,[title] NVARCHAR(100),[image] VARCHAR(300),[uri] VARCHAR(300));
CREATE UNIQUE INDEX [i_ad_uid] ON [Ad] ([aid]);
CREATE TABLE [Banner] ([bid] BIGINT NOT NULL,[uri] VARCHAR(300),[image] VARCHAR(300));
CREATE UNIQUE INDEX [i_banner_uid] ON [Banner] ([bid]);
CREATE TABLE [DiscoverAd] ([aid] BIGINT NOT NULL,[type] INT NOT NULL,[uri] VARCHAR(300),[image] VARCHAR(300),[title] NVARCHAR(100),[subTitle] NVARCHAR(100),[adNum] INT NOT NULL);
CREATE UNIQUE INDEX [i_discoverad_uid] ON [DiscoverAd] ([aid]);
CREATE TABLE [DiscoverService] ([aid] BIGINT NOT NULL,[title] NVARCHAR(100),[image] VARCHAR(300),[uri] VARCHAR(300));
CREATE UNIQUE INDEX [i_discoverservice_uid] ON [DiscoverService] ([aid]);
CREATE TABLE [DiscoverServiceNew] ([sid] BIGINT NOT NULL,[uri] VARCHAR(300),[image] VARCHAR(300),[title] NVARCHAR(100),[subTitle] NVARCHAR(100),[isNew] INT NOT NULL,[groupNum] INT NOT NULL);
CREATE UNIQUE INDEX [i_discoverservicenew_uid] ON [DiscoverServiceNew] ([sid]);
